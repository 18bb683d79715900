/*
 * Shows an animated spinner whenever any of three busy flags is set. The flags track the image
 * cache's idle state, the session queue, and the page controller state, and each is updated by its
 * own listener callback. Each update calls refreshState, which gives setShown the OR of the flags.
 * Showing creates a fresh sprite and schedules a LoadingFrameTask; hiding unschedules the task and
 * drops the sprite. Attaching to a parent registers with all three sources, and detaching
 * unregisters and stops the animation. The static accessors expose frame and sprite to other
 * classes in the package.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoadingIndicator extends Group implements ScreenListener, IndexListener, PageStateListener {
	/**
	 * The image is a horizontal strip of 12 equal frames.
	 */
	private static final int FRAME_COUNT = 12; // animation frames
	private static final Image smallImage = CanvasUtil.loadImage("/loadSmall.png");
	private static final Image image = CanvasUtil.loadImage("/load.png");
	private AnimatedSprite sprite = null;
	private Image frameImage;
	private PeriodicTask task = null;
	private TaskScheduler scheduler;
	private boolean cacheIdle; 
	private boolean sessionBusy;
	private boolean pageBusy;
	private boolean shown;
	private int     frame;

	private static final Image blueImage = CanvasUtil.loadImage("/load_blue.png"); 
	private static final Image blueSmallImage = CanvasUtil.loadImage("/load_blue_small.png"); 

	public LoadingIndicator(final Viewport vp, final TaskScheduler scheduler, final boolean small) {
		this(vp, scheduler, small, false);
	}

	public LoadingIndicator(final Viewport vp, final TaskScheduler scheduler, final boolean small, final boolean loadingBlue) {
		super(vp);

		this.scheduler = scheduler;

		terminate();
		// Picks one of four strips by size and colour.
		frameImage = small ? (loadingBlue ? blueSmallImage : smallImage) : (loadingBlue ? blueImage : image);

		cacheIdle   = ImageCache.getInstance().idleState == 1;
		sessionBusy = SessionHandler.getInstance().isQueueBusy();
		// The page counts as busy unless its state is 3 or 1, and never when
		// PlatformInfo.ratMissing is set.
		pageBusy = PageController.getInstance().getState() != 3 && 
		PageController.getInstance().getState() != 1 && !PlatformInfo.ratMissing;		

		// Starting from hidden means refreshState builds the sprite whenever any flag is already
		// set.
		shown = false;
		refreshState();
	}

	public final int getFrameWidth() {
		// For example, a 240-pixel-wide strip gives 20-pixel frames.
		return frameImage != null ? (frameImage.getWidth() / FRAME_COUNT) : 0;
	}

	private void setShown(final boolean state) {
		// Repeated calls with the same state do nothing, so the sprite and task are not rebuilt on
		// every refresh.
		if (state == shown) return;
		shown = state;

		// turn on?
		if (shown) {
			// Any leftover task and sprite are removed before the new ones are created.
			if (task  != null && scheduler != null) { scheduler.unschedule(task); task = null; }
			if (sprite != null) removeChild(sprite, true);
			sprite = new AnimatedSprite(owner, frameImage, frameImage.getWidth() / FRAME_COUNT, frameImage.getHeight());
			frame = 0;
			task = new LoadingFrameTask(this, owner);
			// Without a scheduler the sprite is still added, but no task is scheduled.
			if (scheduler != null) scheduler.schedule(task, null);
			addChild(sprite);
		} else {
			if (task != null && scheduler != null) scheduler.unschedule(task);
			// sprite is non-null here, because it is created whenever shown becomes true.
			removeChild(sprite, true);
			sprite = null;
			task = null;
		}
	}

	private void refreshState() {
		setShown(cacheIdle || sessionBusy || pageBusy);
	}

	public final void onIndexChanged(final int idx) {
		// Index 0 clears the cache flag and 1 sets it; other values leave it unchanged but still
		// refresh.
		if (idx == 0) {
			cacheIdle = false;
		} else if (idx == 1) {
			cacheIdle = true;
		}

		refreshState();
	}

	public final void onActivated(final boolean activated) {
		sessionBusy = activated;
		refreshState();
	}
	
	public final void onDismissed() {}

	public final void onPageStateChanged(final int state) {
		// The state-3 test uses the argument, while the state-1 test queries the controller.
		pageBusy = state != 3 && 
		PageController.getInstance().getState() != 1 && 
		!PlatformInfo.ratMissing;
		
		refreshState();
	}
	
	public final void setParent(final LayoutNode parent) {
		super.setParent(parent);
		
		if (parent == null) {
			// detached: stop the animation and unregister
			setShown(false);
			
			// Unregistering stops callbacks from changing the flags while the indicator is
			// detached.
			SessionHandler.getInstance().removeCallback(this);
			ImageCache.getInstance().removeObserver(this);
			PageController.getInstance().removeListener(this);
		} else {
			SessionHandler.getInstance().addCallback(this);
			ImageCache.getInstance().addObserver(this);
			PageController.getInstance().addListener(this);
		}
	}
	
	public final void onEvent(final int event, final Request layer) { }

	static int getFrame(final LoadingIndicator indicator) {
		return indicator.frame;
	}

	static AnimatedSprite getSprite(final LoadingIndicator indicator) {
		return indicator.sprite;
	}

	static int setFrame(final LoadingIndicator indicator, final int frame) {
		indicator.frame = frame;
		// Returns the stored value so a caller can assign and use it in one expression.
		return frame;
	}
}
