package unnamed;

import java.util.Vector;

/**
 * A page or dialog of the application: built when first opened, shown at
 * once or with a transition, given the keys while it is the current one and
 * hidden (with a transition) when another page covers it or it is closed.
 *
 * Transitions: {@code transition} is the enter effect (0 none, 1-2 zoom,
 * 3 and 6 from below, 4-5 from the right), {@code exitStyle} the exit effect
 * (0 at once, 1 after {@code refreshInterval} ms, 2-3 zoom, 4-5 to the right,
 * 6-7 downwards), both running {@code transitionTime} ms.
 */
public abstract class AppScreen extends Panel
{
	// Enter effect; 0 also keeps the page below the previous one
	public int transition;
	// Exit effect
	public int exitStyle;
	// Whether the page is shown and hidden with its effects
	public boolean animated;
	// Shown over the previous page without hiding it (dialogs)
	public boolean instant;
	// Set when the page is closed for good
	public boolean closed;

	/**
	 * Length of the enter and exit effects, in ms.
	 */
	public int transitionTime = 300;
	// How long a covered page stays visible (exit effect 1)
	public int refreshInterval;

	public boolean dirty;
	public boolean ready;
	public boolean keepAlive;
	public boolean exitOnDone;
	public Vector screens = new Vector();

	// The running transition (the tasks clear their own field)
	public Task activeAnimation;
	public Task activeTask;
	public Task currentTask;

	// Whether the page is the current one (gets the keys)
	private boolean current;
	private boolean started;
	private boolean closing;

	public AppScreen(Viewport owner, byte unused)
	{
		super(owner);
	}

	public AppScreen(Viewport owner)
	{
		super(owner);
	}

	// Schedulers ----------------------------------------------------------------

	public TaskScheduler getScheduler()
	{
		// All these names return the same scheduler.
		return getScroller();
	}

	public TaskScheduler getScreen()
	{
		return getScroller();
	}

	public TaskScheduler getContainer()
	{
		return getScroller();
	}

	public TaskScheduler getItemHost()
	{
		return getScroller();
	}

	public TaskScheduler getChildContainer()
	{
		return getScroller();
	}

	public TaskScheduler getDisplayItems()
	{
		return getScroller();
	}

	public TaskScheduler getWidthHint()
	{
		return getScroller();
	}

	public TaskScheduler getContentLeft()
	{
		return getScroller();
	}

	public TaskScheduler getContentX()
	{
		return getScroller();
	}

	public TaskScheduler getSource()
	{
		return getScroller();
	}

	// Top of the content below a title bar
	public int getContentY()
	{
		return 0;
	}

	// Panel -------------------------------------------------------------------

	// Builds the content: subclasses use one of the build hooks
	public void execute()
	{
		// The build hooks run in this order on the first open; a subclass overrides whichever it
		// needs.
		onEnter();
		buildLayout();
		layoutContent();
		buildContent();
		onAttach();
		buildItems();
	}

	public void onEvent(KeyState keys)
	{
		// Keys reach the page only while it is the current one.
		if(current)
			onKey(keys);
	}

	public void onClose()
	{
		// Guards against re-entry when onReturn, onDetach or detach lead back here; the finally
		// block clears the guard even if a hook throws.
		if(closing)
			return;
		closing = true;
		try
		{
			current = false;
			onReturn();
			onDetach();
			if(isActive())
				detach();
		}
		finally
		{
			closing = false;
		}
	}

	public void onLayoutChanged()
	{
		super.onLayoutChanged();
		layoutChildren();
		onTick();
		updateFrame();
	}

	// Life cycle ----------------------------------------------------------------

	public final boolean isInitialized()
	{
		return isActive();
	}

	public final void initialize()
	{
		open();
	}

	public final void init()
	{
		open();
	}

	// Finishes a running transition at once
	public final void resetAnimation()
	{
		// Drops every task of this page and its three task fields, and puts the page back at the
		// origin with no clip. Every show starts from here.
		owner.layout.cancelAll(this, true);
		activeAnimation = null;
		activeTask = null;
		currentTask = null;
		setPosition(0, 0);
		clearClip();
	}

	public final void beginShow()
	{
		resetAnimation();
	}

	// The page stops being the current one
	public void onHide()
	{
		current = false;
		onPause();
		onDeactivate();
		// A closed page without effects is disposed here, at once.
		if(closed && !animated)
			onDispose();
	}

	public final void endShow()
	{
		onHide();
	}

	// Shows the page at once
	public void show()
	{
		pause();
	}

	// (onAppear comes here, not through show(): PhoneNumbersDialog's show() calls onAppear)
	public final void pause()
	{
		// Shows the page at once, with no effect; onShow runs directly at the end.
		if(!isInitialized())
			initialize();
		resetAnimation();
		handleBack();
		checkSession();
		setVisible(true);
		current = true;
		onShow();
	}

	// Shows the page with its enter effect
	public final void animateIn()
	{
		if(!isInitialized())
			initialize();
		resetAnimation();
		handleBack();
		checkSession();
		setVisible(true);
		current = true;

		int w = owner.width;
		int h = owner.height;
		switch(transition)
		{
			case 1:
			case 2:
				// The zoom starts from an empty clip at the screen centre and grows to w by h.
				setClip(w / 2, h / 2, 0, 0);
				activeAnimation = owner.layout.schedule(new EnterZoomAnimation(this, owner, new int[] {0, 0}, new int[] {w, h}, transitionTime), this);
				break;
			case 3:
			case 6:
				// Positions are in 8.8 fixed point: a 320 px tall screen starts the page at 320 <<
				// 8 = 81920.
				activeAnimation = owner.layout.schedule(new EnterFromBelowAnimation(this, owner, h << 8, 0, transitionTime), this);
				break;
			case 4:
			case 5:
				activeAnimation = owner.layout.schedule(new EnterFromRightAnimation(this, owner, w << 8, 0, transitionTime), this);
				break;
			default:
				// With no enter effect, onShow runs at once.
				onShow();
				break;
		}
	}

	public final void resume()
	{
		animateIn();
	}

	// Hides the page with its exit effect
	public final void animateOut()
	{
		owner.layout.cancelAll(this, false);
		current = false;

		int w = owner.width;
		int h = owner.height;
		switch(exitStyle)
		{
			case 1:
				// A covered page stays visible for refreshInterval ms when that is positive, else
				// for transitionTime.
				activeAnimation = owner.layout.schedule(new ScreenFinishTask(this, owner, refreshInterval > 0 ? refreshInterval : transitionTime), this);
				break;
			case 2:
			case 3:
				// The zoom exit is kept in activeTask, not activeAnimation; isInTransition and
				// isReady check both.
				activeTask = owner.layout.schedule(new ExitZoomAnimation(this, owner, new int[] {w, h}, new int[] {0, 0}, transitionTime), this);
				break;
			case 4:
			case 5:
				activeAnimation = owner.layout.schedule(new ExitRightAnimation(this, owner, 0, w << 8, transitionTime), this);
				break;
			case 6:
			case 7:
				activeAnimation = owner.layout.schedule(new ExitDownAnimation(this, owner, 0, h << 8, transitionTime), this);
				break;
			default:
				// With no exit effect, the page is disposed at once.
				onDispose();
				break;
		}
	}

	public final void hide()
	{
		animateOut();
	}

	// Opens the page by itself (a dialog over the current page)
	public void onAppear()
	{
		if(animated)
			animateIn();
		else
			pause();
	}

	// Called when the page has appeared
	public void onShow()
	{
		onSoftKeyLeft();
		trackEvent();
		// onStart runs on the first showing only; every later showing runs onResume instead.
		if(!started)
		{
			started = true;
			onStart();
		}
		else
		{
			onResume();
		}
		onUpdate();
	}

	// Called when the page has disappeared
	protected void onDispose()
	{
		activeAnimation = null;
		setVisible(false);
		clearClip();
		// A page that is hidden but not closed keeps its content and can be shown again.
		if(closed)
			destroy();
	}

	public void dispose()
	{
		// Cancels the page's tasks, then destroys it whether or not it was closed.
		owner.layout.cancelAll(this, false);
		destroy();
	}

	public void destroy()
	{
		current = false;
		super.destroy();
		release();
	}

	public final boolean isShowing()
	{
		return isActive() && isVisible();
	}

	// An enter or exit effect of the page is running
	public final boolean isInTransition()
	{
		return activeAnimation != null || activeTask != null;
	}

	public boolean isReady()
	{
		// False while an enter or exit effect is still running.
		return isActive() && isVisible() && activeAnimation == null && activeTask == null;
	}

	// PageController.refreshScreen (the options menu's Refresh, and after a
	// status update): a page with content to load again overrides it
	public void repaint()
	{
		owner.markDirty();
	}

	public void paint()
	{
		owner.markDirty();
	}

	// Something the page shows changed its size
	public void relayout()
	{
		layoutChildren();
		owner.markDirty();
	}

	public final void clearInput()
	{
		owner.clearBuffers();
	}

	public final void setTimeout(int ms)
	{
		refreshInterval = ms;
	}

	public final void setRefreshInterval(int ms)
	{
		refreshInterval = ms;
	}

	public void notifyTaskFinished()
	{
	}

	public void close(boolean closed)
	{
		// close(false) hides the page with its exit effect but does not destroy it.
		this.closed = closed;
		animateOut();
	}

	// Hooks ---------------------------------------------------------------------

	public void onEnter()
	{
	}

	public void buildLayout()
	{
	}

	public void layoutContent()
	{
	}

	public void buildContent()
	{
	}

	public void initScreen()
	{
	}

	public void onAttach()
	{
	}

	public void buildItems()
	{
	}

	public void onKey(KeyState keys)
	{
		handleKey(keys);
	}

	public void handleKey(KeyState keys)
	{
		// All four key hooks run for each key state, in this order.
		onKeyPress(keys);
		handleInput(keys);
		handleEvent(keys);
		handleKeyEvent(keys);
	}

	// Other name of the key hook (PhotoPage)
	public void handleKeyEvent(KeyState keys)
	{
	}

	public void onKeyPress(KeyState keys)
	{
	}

	public void handleInput(KeyState keys)
	{
	}

	public void handleEvent(KeyState keys)
	{
	}

	// The page is about to be shown (again)
	public void handleBack()
	{
	}

	// The page is shown (again) while the controller's current page is still the one before
	public void checkSession()
	{
	}

	public void onStart()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDeactivate()
	{
	}

	public void onTick()
	{
	}

	public void onUpdate()
	{
	}

	public void update()
	{
	}

	public void updateFrame()
	{
	}

	public void onStateChanged(int state)
	{
	}

	public void trackEvent()
	{
	}

	// Sets the soft key labels of the page
	public void onSoftKeyLeft()
	{
		updateStatusText();
	}

	public void updateStatusText()
	{
	}

	public void onExit()
	{
	}

	public void onReturn()
	{
	}

	public void onDetach()
	{
	}

	public void detachAll()
	{
		clearRecursive();
	}

	// Re-positions the children after the page moved
	public void layoutChildren()
	{
	}

	public void setState(int state)
	{
	}

	public void setOpen(boolean open)
	{
	}

	public void setTitle(String title)
	{
	}

	public void postStatus()
	{
	}

	public void resetLayout()
	{
	}

	// Makes a closed dialog ready to be shown again
	public void reset()
	{
		// Clears the flags so that the next exit does not destroy the page.
		closed = false;
		dirty = false;
	}
}
