/*
 * Notice screen kept on top at layer 10000 that listens for size changes while built, and shows
 * itself only when the viewport is exactly 200 high.
 */
package unnamed;

public final class StandbyNoticeScreen extends NoticeScreen implements SizeListener
{
	public StandbyNoticeScreen(Context owner, String caption, ButtonListener handler)
	{
		super(owner, caption, handler);
		this.transition = 0;
		this.exitStyle = 0;
	}

	public final void buildItems()
	{
		super.buildItems();

		// Keep on top
		super.setLayer(10000);
		super.setPosition(10000);

		// Applies the current size at once; later setSize calls reach refresh through the
		// listener.
		this.refresh();
		((LayoutNode)this).owner.addListener(this);
	}

	public final void handleEvent(KeyState buffer)
	{
		// After the base handling, the owner's queued key states are discarded.
		super.handleEvent(buffer);
		// Reset pending input
		((LayoutNode)this).owner.clearBuffers();
	}

	public final void destroy()
	{
		((LayoutNode)this).owner.removeListener(this);
		super.destroy();
	}

	public final void onShow()
	{
		super.onShow();
		this.refresh();
	}

	protected final void onItemAction(int state)
	{
		super.onItemAction(state);

		// States other than 0 and 1 leave visibility unchanged.
		if(state == 1)
			((LayoutNode)this).setVisible(true);
		else if(state == 0)
			((LayoutNode)this).setVisible(false);
	}

	public final void refresh()
	{
		// Shown only at a height of 200
		if(((Viewport)((LayoutNode)this).owner).height == 200)
			((LayoutNode)this).setVisible(true);
		else
			((LayoutNode)this).setVisible(false);

		((PaintableList)this).scrollBar.setScroll(((Viewport)((LayoutNode)this).owner).halfWidth, ((Viewport)((LayoutNode)this).owner).halfHeight);
	}
}
