package unnamed;

/**
 * A tab page (see {@link Page}; the screens use both names).
 */
public abstract class Widget extends Page
{
	public Widget(Viewport owner, int top, int flags)
	{
		super(owner, top, flags);
	}

	// The widgets' name for the per-frame update
	public void update()
	{
		tick();
	}
}
