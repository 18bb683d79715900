package unnamed;

/**
 * A tab page (see {@link Page}) whose per-frame update is its tick.
 */
public abstract class Widget extends Page
{
	public Widget(Viewport owner, int top, int flags)
	{
		super(owner, top, flags);
	}

	/**
	 * Page's own update is not called; each frame only ticks.
	 */
	public void update()
	{
		tick();
	}
}
