package unnamed;

/**
 * A tab page: the content below a tab bar, slid in from one side when its
 * tab is selected and out to the other side when another one is. The tab
 * bar drives it through {@link TabPage}: addListener shows it,
 * removeListener hides it (direction 0 at once, 1 and 2 from/to the left and
 * the right), setEnabled gives it the keys, setVisible its focus state.
 */
public abstract class Page extends Panel implements TabPage, LayeredPage
{
	// Top of the content, in pixels (layoutMode holds it too)
	public int y;
	/**
	 * Kept equal to y by the constructor and by resize.
	 */
	public int layoutMode;
	public int flags;
	// Resting x position (24.8)
	public int positionX;

	// The page's selection shows (it is the current tab and its content is
	// there)
	public boolean shown;
	public boolean focused;

	private SelectionListener listener;

	public Page(Viewport owner, int top, int flags)
	{
		super(owner);
		this.y = top;
		this.layoutMode = top;
		this.flags = flags;
		// The page starts without keys. They come from setEnabled(true) or from the end of a
		// slide-in.
		setInputEnabled(false);
	}

	// Panel ---------------------------------------------------------------------

	public void execute()
	{
		onAttach();
	}

	// The keys come from the container (SelectableList.handleKey hands them
	// to the selected tab's page before it switches tabs)
	public void onEvent(KeyState keys)
	{
	}

	public void onClose()
	{
		onDetach();
	}

	public void onLayoutChanged()
	{
		super.onLayoutChanged();
		update();
	}

	// Names for the task scheduler of the page
	public final TaskScheduler getLayout()
	{
		return getScroller();
	}

	public final TaskScheduler getLayoutInfo()
	{
		return getScroller();
	}

	public final TaskScheduler getAvailableWidth()
	{
		return getScroller();
	}

	// Moves the top of the content
	public void resize(int top)
	{
		y = top;
		layoutMode = top;
		owner.markDirty();
	}

	public void layoutForHeight(int top)
	{
		resize(top);
	}

	// Showing and hiding --------------------------------------------------------

	// The focus state: setVisible, updateVisibility and onFocusChanged are
	// the names the screens override it under
	public void setVisible(boolean visible)
	{
		updateVisibility(visible);
	}

	public void updateVisibility(boolean visible)
	{
		onFocusChanged(visible);
	}

	public void onFocusChanged(boolean focused)
	{
		this.focused = focused;
		shown = focused;
		owner.markDirty();
	}

	// Whether the page is on the screen at all
	public final void setShowing(boolean visible)
	{
		super.setVisible(visible);
	}

	// Slides the page in from direction dir; l.onItemAdded(this) when shown
	public void showFrom(int dir, SelectionListener l)
	{
		if(!isActive())
			open();
		listener = l;
		// A slide of this page that is still running is cancelled first, so two slides never move
		// the page at once.
		owner.layout.cancelAll(this, true);
		// There are no keys during a slide. PageSlideInAnimation.onFinish turns them back on.
		setInputEnabled(false);
		setShowing(true);
		onShow();
		onEnter();
		if(dir == 0)
		{
			// With dir 0 the page is placed at rest at once and the listener is told straight
			// away.
			setPosition(positionX, ((LayoutNode)this).y);
			updateLayout();
		}
		else
		{
			// Dir 1 starts one screen width to the left, and any other dir starts to the right, in
			// 24.8. For example, width 240 gives -61440.
			int from = (dir == 1 ? -owner.width : owner.width) << 8;
			setPosition(from, ((LayoutNode)this).y);
			owner.layout.schedule(new PageSlideInAnimation(this, owner, from, positionX), this);
		}
	}

	public void show(int dir, SelectionListener l)
	{
		showFrom(dir, l);
	}

	// Slides the page out to direction dir; l.onDataChanged() when hidden
	public void hideTo(int dir, SelectionListener l)
	{
		// The listener is replaced here, so a show still in progress reports to the new one.
		listener = l;
		owner.layout.cancelAll(this, true);
		setInputEnabled(false);
		onPause();
		if(dir == 0)
		{
			// With dir 0 the page is hidden at once, with no slide.
			setShowing(false);
			relayout();
		}
		else
		{
			// The reverse of showFrom: dir 1 leaves to the right, and any other dir leaves to the
			// left.
			int to = (dir == 1 ? owner.width : -owner.width) << 8;
			owner.layout.schedule(new PageSlideOutAnimation(this, owner, positionX, to), this);
		}
	}

	public void hide(int dir, SelectionListener l)
	{
		hideTo(dir, l);
	}

	// The page has slid in
	public void updateLayout()
	{
		SelectionListener l = listener;
		if(l != null)
			l.onItemAdded(this);
		owner.markDirty();
	}

	// The page has slid out
	public void relayout()
	{
		SelectionListener l = listener;
		if(l != null)
			l.onDataChanged();
		owner.markDirty();
	}

	// TabPage -------------------------------------------------------------

	public final void addListener(int dir, SelectionListener l)
	{
		show(dir, l);
	}

	public final void removeListener(int dir, SelectionListener l)
	{
		hide(dir, l);
	}

	// Gives the page the keys, or takes them away
	public void setEnabled(boolean enabled)
	{
		setInputEnabled(enabled);
		setFocused(enabled);
		// The same flag also reaches the setFocused and setHidden hooks.
		setHidden(enabled);
	}

	public boolean isEditable()
	{
		return isInputEnabled();
	}

	public boolean isEmpty()
	{
		return false;
	}

	public boolean handleKey(KeyState keys)
	{
		return false;
	}

	public void clear()
	{
	}

	public boolean isValid()
	{
		return true;
	}

	public void refresh()
	{
		owner.markDirty();
	}

	public void dispose()
	{
		// Slides are cancelled before the page is destroyed, so none runs on a destroyed page.
		owner.layout.cancelAll(this, false);
		destroy();
	}

	// Hooks -----------------------------------------------------------------------

	protected void loadContent()
	{
	}

	// The page is opened: builds its content
	public void onAttach()
	{
		loadContent();
	}

	public void onDetach()
	{
	}

	public void onOpen()
	{
	}

	protected void onShow()
	{
	}

	protected void onEnter()
	{
	}

	public void onPause()
	{
	}

	public void setFocused(boolean focused)
	{
	}

	public void setHidden(boolean hidden)
	{
	}

	// Per frame (a Widget's name for it is tick; the other pages use tick
	// for Ticker and Tickable)
	public void update()
	{
	}

	public void tick()
	{
	}

	public void saveState(int state, boolean keep)
	{
	}

	// The content has been loaded
	public void onActivated()
	{
	}

	public final void markLoaded()
	{
		onActivated();
	}
}
