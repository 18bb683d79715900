/*
 * Tween that resizes a list's selector, keeping selectorWidth and taking the height from
 * indices[0] on each step.
 */
package unnamed;

final class SelectorResizeAnimation extends Tween
{
	private final ScrollableList owner;

	SelectorResizeAnimation(ScrollableList owner, Viewport viewport, int from, int to)
	{
		super(viewport, from, to, 200, 0);
		this.owner = owner;
	}

	public final void execute()
	{
		if (owner.selector != null)
			owner.selector.setSize(owner.selectorWidth, indices[0]);
	}

	public final void onFinish()
	{
		visible = true;
		enabled = true;
		// Clears the owner's transition field once the animation finishes.
		owner.transition = null;
	}
}

// end of file
