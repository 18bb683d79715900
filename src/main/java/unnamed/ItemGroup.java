package unnamed;

/**
 * A row of photo thumbnails (see {@link ItemPanel}).
 */
public final class ItemGroup extends ItemPanel
{
	/**
	 * An ItemPanel with its byte argument fixed to 0.
	 */
	public ItemGroup(Viewport owner)
	{
		super(owner, (byte)0);
	}
}
