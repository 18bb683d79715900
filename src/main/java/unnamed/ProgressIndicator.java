/*
 * Progress bar that appears while the image cache, the session queue or the page controller is
 * busy. Three flags track these sources; each listener callback updates its flag, and
 * refreshVisibility shows the bar when any is set. Listeners are added when a parent is set and
 * removed when it is cleared. onEvent builds the background, fill and text widgets on demand and
 * animates the fill toward the new percentage with a ProgressFillTween; hiding removes all three
 * widgets.
 */
package unnamed;

/**
 * Progress bar shown while the session handler, the image cache or the page
 * controller reports activity.
 */
public final class ProgressIndicator extends Group implements ScreenListener, IndexListener, PageStateListener {

	/* visibility state */
	private boolean cacheBusy; // image cache state
	private boolean sessionBusy; // session queue busy
	private boolean pageBusy; // page controller state

	/* animation scheduler */
	private TaskScheduler scheduler;

	/* child views */
	private ImageGridView progressBackground;
	ImageGridView progressFill;
	public Request target; // source whose progress is shown

	/* progress text and animation */
	private ScrollingText progressMarker;
	private int progress = 1;
	private Tween activeAnimation = null;

	public ProgressIndicator(Viewport owner, TaskScheduler scheduler) {
		super(owner);
		this.scheduler = scheduler;
		terminate();
		// initial state from subsystems
		cacheBusy = ImageCache.getInstance().idleState == 1;
		sessionBusy = SessionHandler.getInstance().isQueueBusy();
		// The page controller counts as busy unless its state is 3 or 1.
		pageBusy = PageController.getInstance().getState() != 3 && PageController.getInstance().getState() != 1;
		shown = false;
		refreshVisibility();
	}

	private boolean shown;

	/* Toggle visible/hidden and reset progress widgets */
	private void setShown(boolean show) {
		if (show == shown) {
			return;
		}
		shown = show;
		if (shown) {
			// Re-applies the last progress so the widgets are rebuilt on showing; onEvent still
			// draws nothing unless target matches and the node is visible.
			if (progress > 0) {
				onEvent(progress, target);
			}
		} else {
			removeChild(progressBackground, true);
			progressBackground = null;
			removeChild(progressFill, true);
			progressFill = null;
			removeChild(progressMarker, true);
			progressMarker = null;
		}
	}

	public final void setShowing(boolean show) {
		setVisible(show);
	}

	/* Visible if any subsystem reports activity */
	private void refreshVisibility() {
		setShown(cacheBusy || sessionBusy || pageBusy);
	}

	/* IndexListener: image cache state */
	public final void onIndexChanged(int index) {
		if (index == 0) {
			cacheBusy = false;
		} else if (index == 1) {
			cacheBusy = true;
		}
		refreshVisibility();
	}

	/* ScreenListener: session queue activity */
	public final void onActivated(boolean active) {
		sessionBusy = active;
		refreshVisibility();
	}

	public final void onDismissed() {
	}

	/* PageStateListener: page controller state */
	public final void onPageStateChanged(int action) {
		// The action is compared with 3, while the controller's current state is checked against
		// 1.
		pageBusy = action != 3 && PageController.getInstance().getState() != 1;
		refreshVisibility();
	}

	public final void setParent(LayoutNode parent) {
		super.setParent(parent);
		if (parent == null) {
			setShown(false);
			SessionHandler.getInstance().removeCallback(this);
			ImageCache.getInstance().removeObserver(this);
			PageController.getInstance().removeListener(this);
		} else {
			SessionHandler.getInstance().addCallback(this);
			ImageCache.getInstance().addObserver(this);
			PageController.getInstance().addListener(this);
		}
	}

	/* update bar from target progress */
	public final void onEvent(int newProgress, Request source) {
		if (target != source) {
			return;
		}
		if (!isVisible()) {
			return;
		}
		// Progress is raised to at least 1, so the fill tween never starts from or heads to zero.
		if (newProgress <= 0) {
			newProgress = 1;
		}
		ImageGridView grid;
		if (progressBackground == null) {
			progressBackground = grid = new ImageGridView(owner, ResourceRegistry.find("ProgressBg"));
			grid.setMargins(0, -3840);
			grid.setScroll(214, 22);
			grid.setZOrderDepth(3);
			addChild(grid);
		}
		if (progressFill == null) {
			progressFill = grid = new ImageGridView(owner, ResourceRegistry.find("ProgressFill"));
			// The fill starts 3 units inside the background's left edge, shifted into 8-bit fixed
			// point like the other margins: a 214-wide background gives (-107 + 3) << 8 = -26624.
			grid.setMargins(-progressBackground.getNodeWidth() / 2 + 3 << 8, -3840);
			grid.setScroll(0, 16);
			grid.setZOrderDepth(6);
			addChild(grid);
		}
		if (progressMarker == null) {
			progressMarker = new ScrollingText(owner, Language.getString(204), Fonts.text, Fonts.title, 0);
			progressMarker.setMargins(-progressBackground.getNodeWidth() / 2 + 3 << 8, -10240);
			progressMarker.setZOrderDepth(6);
			addChild(progressMarker);
		}
		// The previous tween is unscheduled so only one animation drives the fill at a time.
		if (activeAnimation != null && scheduler != null) {
			scheduler.unschedule(activeAnimation);
			activeAnimation = null;
		}
		// The duration is 30 per percentage point: going from 1 to 50 takes 49 * 30 = 1470.
		activeAnimation = new ProgressFillTween(this, owner, progress, newProgress, (newProgress - progress) * 30);
		if (scheduler != null) {
			scheduler.schedule(activeAnimation, null);
		}
		progress = newProgress;
	}
}
