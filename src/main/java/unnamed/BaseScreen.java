/*
 * Abstract screen widget that hosts a ScrollableList of rows and a ProgressIndicator, and runs a
 * readiness lifecycle. The indicator is shown until the subclass's isReady() returns true, at
 * which point markDone hides it and calls onActivated once. tick() either rebuilds the list when a
 * repaint is pending or pauses the screen when a skip was requested or the idle timeout has passed
 * (timed screens only). Pausing toggles Switchable rows and notifies IntCallback rows through
 * dispatchState. showFrom and hideTo set busy and pass this screen as the transition's listener,
 * and the SelectionListener callbacks clear busy and relay to the stored listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen extends Widget
  implements SelectionListener, MenuListener
{
	
	ScrollableList contentList;  
	boolean paused; 

	private boolean skipNextUpdate; 
	private boolean pendingRepaint;
	private boolean done;
	private long lastTickTime; 
	private long idleTimeoutSeconds;
	private boolean enabled;
	private boolean timed;

	private SelectionListener listener;
	private boolean busy; 
	private boolean needsRedraw;
	boolean focused;
	private boolean deferredShow;

	protected ProgressIndicator scroller;
	private boolean pendingRefresh;
	private boolean active; 

	public BaseScreen(Viewport viewport, int topY, int flags, boolean timed) {
		super(viewport, topY, flags);
		this.enabled = true;
		this.timed = timed;
		this.skipNextUpdate = false;
		this.paused = false;
		this.pendingRepaint = false;
		this.done = false;
		this.lastTickTime = 0L;
		this.idleTimeoutSeconds = 0L;
		this.listener = null;
		this.busy = false;
		this.needsRedraw = false;
		this.focused = false;
		this.deferredShow = false;
		this.pendingRefresh = false;
		this.active = true;

		this.contentList = new ScrollableList(owner, scrollBar, getLayout(), topY);
		contentList.setSelectorEnabled(false);
		addChild(contentList.model.first);
		setVisible(false);

		this.scroller = new ProgressIndicator(owner, getLayout());
		addChild(this.scroller);
		// The << binds after the additions, so the whole sum is shifted into 8-bit fixed point. It
		// is the vertical centre between topY and the soft key bar. Example: offsetX 0, topY 20,
		// height 320, bar 40 gives 20 + (320-40-20)/2 = 150, then 150<<8 = 38400.
		scroller.setPosition3D(0,
				((Viewport) owner).offsetX + topY
						+ ((((Viewport) owner).height - SoftKeyBar.getBar()
								.getHeight() - topY) / 2) << 8, 1000);
		scroller.setVisible(false);
	}

	public final void resize(int newHeight) {
		super.resize(newHeight);
		contentList.resize(newHeight, ScrollableList.computeHeight(newHeight));
		scroller.setPosition3D(0,
				((Viewport) owner).offsetX + newHeight
						+ ((((Viewport) owner).height - SoftKeyBar.getBar()
								.getHeight() - newHeight) / 2) << 8, 1000);
	}

	protected abstract boolean isReady();

	protected abstract void updateFrame();

	protected abstract void onDeactivate();

	protected final void onEnter() {
	}

	protected final void hideScroller() {
		scroller.setVisible(false);
	}

	/**
	 * State 0 always schedules a list rebuild on the next tick. States 1 and 2 restart the idle
	 * clock once done, or schedule a rebuild otherwise. Every state then unpauses the screen.
	 */
	protected final void onStateChange(int state) {
		switch (state) {
		case 0:
			pendingRepaint = true;
			break;
		case 1:
		case 2:
			if (done)
				lastTickTime = System.currentTimeMillis();
			else
				pendingRepaint = true;
			break;
		}
		applyPaused(false);
	}

	/**
	 * tick performs its own work only when this is false, that is, when focused and no transition
	 * is running.
	 */
	public final boolean isInteractive() {
		return busy || !focused;
	}

	/**
	 * Returns early once destroy has nulled contentList.
	 */
	private void dispatchState(int state) {
		if (contentList == null)
			return;
		for (int i = 0; i < contentList.getItemCount(); i++) {
			ListRow item;
			if ((item = contentList.getItem(i)) != null
					&& (item instanceof IntCallback))
				((IntCallback) item).onChanged(state);
		}
	}

	/**
	 * Timed screens read the idle timeout and register with MainMenu, and destroy unregisters
	 * them. A screen that is already visible and ready becomes done at once and starts its idle
	 * clock.
	 */
	public final void onAttach() {
		if (timed) {
			idleTimeoutSeconds = Settings.getInstance().getIdleTimeout();
			MainMenu.getInstance().addListener(this);
		} else
			idleTimeoutSeconds = 0L;

		if (isVisible() && !done && !paused && isReady()) {
			markDone();
			lastTickTime = System.currentTimeMillis();
		}
		refreshContent();
	}

	public final void destroy() {
		if (timed) {
			MainMenu.getInstance().removeListener(this);
			idleTimeoutSeconds = 0L;
		}
		contentList.dispose();
		contentList = null;
		super.destroy();
	}

	public boolean isContentScrollable() {
		return contentList.model.canScroll();
	}

	/**
	 * A show request is held in deferredShow while the content cannot scroll. tick and paint call
	 * updateVisibility(true) again once isContentScrollable() is true.
	 */
	public void updateVisibility(boolean show) {
		if (show && !isContentScrollable())
			deferredShow = true;
		else {
			deferredShow = false;
			super.updateVisibility(show);
		}
		refreshContent();
	}

	protected void refreshContent() {
		if (shown && !contentList.model.hasItems()) {
			if (contentList.model.pendingEffect == null
					&& contentList.model.canScroll())
				contentList.scrollToFirst();
			contentList.setSelectorEnabled(true);
			return;
		}
		contentList.setSelectorEnabled(false);
		contentList.model.clearPending();
	}

	/**
	 * Only one branch runs per tick: a pending rebuild takes priority, then the pause check, and a
	 * paused screen does neither.
	 */
	public void tick() {
		if (!isInteractive()) {
			if (pendingRepaint) {
				final BaseScreen screen = this;
				if (screen.active) {
					if (screen.contentList != null) {
						// The old list's first model node is detached before a new list is built
						// at the current y. isReady()'s result is ignored here and markDone runs
						// regardless.
						screen.removeChild(screen.contentList.model.first, true);
						screen.contentList.dispose();
					}
					screen.contentList = new ScrollableList(screen.owner,
							screen.scrollBar,
							screen.getLayout(), screen.y);
					screen.addChild(screen.contentList.model.first);
					isReady();
					markDone();
				}
				lastTickTime = System.currentTimeMillis();
				if (deferredShow && !shown
						&& isContentScrollable()) {
					deferredShow = false;
					updateVisibility(true);
				}
				if (active)
					refreshContent();
				pendingRepaint = false;
			} else if (!paused) {
				// pause when a skip was requested or the idle timeout has elapsed
				if (skipNextUpdate || isVisible()
						&& !paused
						&& timed
						&& idleTimeoutSeconds > 0L
						&& (System.currentTimeMillis() - lastTickTime) / 1000L > idleTimeoutSeconds) {
					skipNextUpdate = false;
					applyPaused(true);
					dispatchState(1);
					updateFrame();
				} else {
					super.tick();
					// The early return keeps super.tick() from running twice.
					return;
				}
			}
		}
		super.tick();
	}

	/**
	 * Unpausing sets pendingRefresh so the next paint starts a PageController session. Switchable
	 * rows receive true when pausing and false when resuming.
	 */
	private void applyPaused(boolean value) {
		paused = value;
		if (!paused) {
			pendingRefresh = true;
			owner.markDirty();
		}
		if (contentList == null)
			return;
		for (int i = 0; i < contentList.getItemCount(); i++) {
			ListRow item;
			if ((item = contentList.getItem(i)) != null
					&& (item instanceof Switchable))
				((Switchable) item).setActive(value);
		}
	}

	public boolean handleKey(KeyState keyState) {
		return contentList.handleEvent(keyState);
	}

	public final void onSettingsChanged() {
		if (timed)
			idleTimeoutSeconds = Settings.getInstance().getIdleTimeout();
	}

	public final void requestSkip() {
		skipNextUpdate = true;
	}

	// Refresh (ScrollContainer.repaint): PageScreen's canRefresh and markDirty
	public final boolean isValid() {
		return isEnabled();
	}

	public final void clear() {
		requestSkip();
	}

	/**
	 * enabled is set only in the constructor, to true, so this reduces to !paused.
	 */
	public final boolean isEnabled() {
		return enabled && !paused;
	}

	/**
	 * Scrolling stays off until onItemAdded re-enables it. A pending effect selects its stored
	 * position, and otherwise an empty, scrollable model scrolls to the first row.
	 */
	public final void showFrom(int fromDirection, SelectionListener listener) {
		busy = true;
		this.listener = listener;
		contentList.setScrollEnabled(false);
		dispatchState(1);
		if (!contentList.model.hasItems() && contentList.model.canScroll()
				&& contentList.model.pendingEffect == null)
			contentList.scrollToFirst();
		else if (contentList.model.pendingEffect != null)
			contentList.setSelectedIndex(contentList.model.pendingPosition, true);
		else if (!contentList.model.hasItems() && contentList.model.canScroll())
			contentList.scrollToFirst();
		super.showFrom(fromDirection, this);
	}

	public final void hideTo(int toDirection, SelectionListener listener) {
		busy = true;
		this.listener = listener;
		dispatchState(1);
		// A paused screen is deactivated and unpaused before it leaves.
		if (paused) {
			onDeactivate();
			applyPaused(false);
		}
		hideScroller();
		contentList.setScrollEnabled(false);
		super.hideTo(toDirection, this);
	}

	/**
	 * Ends the transition. The indicator stays visible only while not done, and needsRedraw makes
	 * the next paint check readiness.
	 */
	public final void onItemAdded(TabPage field) {
		busy = false;
		contentList.setScrollEnabled(true);
		if (listener != null)
			listener.onItemAdded(this);
		scroller.setVisible(!done);
		needsRedraw = true;
		owner.markDirty();
	}

	public final void onItemUpdated(TabPage field, boolean success) {
		if (listener != null)
			listener.onItemUpdated(this, success);
	}

	public final void onDataChanged() {
		dispatchState(2);
		busy = false;
		if (listener != null)
			listener.onDataChanged();
	}

	/**
	 * Losing focus while paused calls onDeactivate and clears paused directly, without the row
	 * updates applyPaused performs. Outside a transition, rows get state 0 on focus and 1 on blur.
	 */
	public final void setFocused(boolean focused) {
		if (focused != this.focused) {
			this.focused = focused;
			if (paused && !focused) {
				onDeactivate();
				paused = false;
			}
			if (!busy)
				dispatchState(focused ? 0 : 1);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (pendingRefresh) {
			pendingRefresh = false;
			PageController.getInstance().startSession();
		}
		if (needsRedraw) {
			needsRedraw = false;
			if (focused)
				dispatchState(0);
			if (!done && !paused && isVisible()) {
				if (isReady()) {
					markDone();
					lastTickTime = System.currentTimeMillis();
					if (deferredShow
							&& !shown
							&& isContentScrollable()) {
						deferredShow = false;
						updateVisibility(true);
					}
					refreshContent();
					return;
				}
				// Not ready yet, so the next tick takes the skip path and pauses the screen.
				skipNextUpdate = true;
			}
		}
	}

	/**
	 * Acts only when a pending effect exists and its position is non-negative.
	 */
	public final void scrollToSelected() {
		int idx;
		if (contentList != null
				&& contentList.model.pendingEffect != null
				&& (idx = contentList.model.pendingPosition) >= 0)
			contentList.setSelectedIndex(idx, true);
	}

	public final boolean isDone() {
		return done;
	}

	/**
	 * Runs its body at most once per screen, since done is never reset in this class.
	 */
	private void markDone() {
		if (true != done) {
			done = true;
			scroller.setVisible(false);
			onActivated();
		}
	}

	/**
	 * Drops the relay target so later callbacks forward nothing.
	 */
	public final void release() {
		listener = null;
		super.release();
	}
}
