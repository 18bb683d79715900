package unnamed;

import java.util.Vector;

/**
 * Runs the frame loop of the viewport: hands key events to the panels, updates
 * the layout and repaints the canvas.
 */
public final class GameLoop extends Viewport implements Runnable {

	public Vector lifecycleListeners;

	private boolean running;

	private boolean threadActive;

	private volatile boolean stopRequested;

	private boolean restartPending;

	private Thread loopThread;

	DisplayCanvas canvas;

	private long lastFrameTime;

	public ProgressCounter frameStats = new ProgressCounter();

	public BacklightFlasher eventQueue = new BacklightFlasher();

	// Same object as eventQueue
	public BacklightFlasher context = eventQueue;

	private long frameOffset;

	public GameLoop() {
		canvas = new DisplayCanvas(this);
		loopThread = null;
		updateSize();
		buffer.addListener(canvas);
		active = true;
		frameInterval = 1;
		startAnimation();
		lastFrameTime = System.currentTimeMillis();
	}

	private synchronized void launchThread() {
		// The threading model is:
		// No running thread: launch a new one
		// Thread running: Set restart flag and let the thread die
		// Thread finishing, restart flag set: Launch a new one
		frameStats.reset();
		// frameStats is reset on every launch request, even when only a restart is flagged.
		if (threadActive) {
			restartPending = true;
		} else {
			threadActive = true;
			loopThread = new Thread(this);
			loopThread.start();
		}
	}

	public final void run() {
		System.currentTimeMillis();
		updateElapsed();
		frameStats.reset();
		boolean aLastWasDirty = false;
		while (stopRequested == false) {
			final long aLoopStart = System.currentTimeMillis();
			try {
				// Determine timing --------------------------------------------
				long aFrameTime = System.currentTimeMillis() - frameOffset;

				// If time travel detected, resynchronise the clock
				if (aFrameTime < lastFrameTime || lastFrameTime + 20000L < aFrameTime) {
					updateElapsed();
					aFrameTime = lastFrameTime;
				}

				// Distribute time/events ---------------------------------------
				boolean aAlive = false;
				synchronized (this) {
					aAlive = threadActive;
				}
				if (aAlive) {
					frameStats.add(aFrameTime - lastFrameTime);
					lastFrameTime = aFrameTime;

					// This runs at least once per frame even with no queued key, so each panel
					// gets one event per frame at least.
					do {
						final KeyState aKey = bufferPool.next();
						frameStats.update(aKey);

						// Get the IPanel list
						final Vector aPanels = panelLists.snapshotByPosition();
						final int aN = (aPanels == null) ? 0 : aPanels.size();

						// Distribute events to panels
						for (int aI = aN - 1; aI >= 0; aI--) {
							final Panel aControl = (Panel) aPanels
									.elementAt(aI);
							if (aControl.isActive()
									&& aControl.isVisible()
									&& aControl.isInputEnabled()) {

								// A panel's exception is swallowed so that one panel cannot stop
								// the loop.
								try {
									aControl.onEvent(aKey);
								} catch (final Throwable e) {

								}
							}
						}
					} while (bufferPool.hasMore());

					// Do movement ------------------------------------------------
					layout.tick(lastFrameTime);
					final Vector aPanels = panelLists.snapshotByPosition();
					if (aPanels != null) {
						for (int aI = 0; aI < aPanels.size(); aI++) {
							final Panel aControl = (Panel) aPanels
									.elementAt(aI);
							if (aControl.isActive() && aControl.isVisible()) {
								try {
									aControl.onLayoutChanged();
								} catch (final Throwable e) {
								}
							}
						}
					}
				}

				// Repaint! ------------------------------------------------
				// Time to actually repaint the screen (the device only)
				if (frameInterval > 0) {
					// aLastWasDirty carries a dirty state that was consumed before the previous
					// sleep, so it still triggers this repaint.
					if ((active != false)
							&& (aLastWasDirty == true || consumeDirty())) {
						canvas.repaint();
						canvas.serviceRepaints();
					}
				}

				// OK, done processing. Now sleep the thread until the next
				// frame comes around.
				if (frameInterval > 0) {
					try {
						aLastWasDirty = consumeDirty();

						// When idle or dirty, the thread sleeps frameInterval. While animating it
						// sleeps the rest of animationFrameTime. For example, with 50 ms and 20 ms
						// spent, it sleeps 30 ms.
						if (animating == false || aLastWasDirty) {
							Thread.sleep(frameInterval);
						} else {
							final long aSpent = System.currentTimeMillis()
									- aLoopStart;
							if (animationFrameTime > aSpent) {
								Thread.sleep(animationFrameTime - aSpent);
							} else {
								Thread.sleep(frameInterval);
							}
						}
					} catch (final Exception e) {
					}
				} else {
					// With frameInterval at 0 or less nothing is painted, and the loop polls every
					// 100 ms.
					try {
						Thread.sleep(100);
					} catch (final Exception e) {
					}
				}
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
		// The stop flag is cleared before the restart check, so a relaunched thread does not exit
		// at once.
		stopRequested = false;
		synchronized (this) {
			// Relaunch if a launch was requested while this thread was running
			if (restartPending) {
				// threadActive stays true across a restart, so launchThread keeps flagging
				// restarts and does not start a second thread.
				restartPending = false;
				loopThread = new Thread(this);
				loopThread.start();
			} else {
				threadActive = false;
				loopThread = null;
			}
		}
	}

	final void pressKey(int keyCode, boolean useKeyCode) {
		setOffset(keyCode, useKeyCode);
	}

	final void releaseKey(int keyCode, boolean useKeyCode) {
		setOffsetAndRedraw(keyCode, useKeyCode);
	}

	final void repeatKey(int keyCode) {
		setOffset(keyCode);
	}

	public final long getTimeMillis() {
		return lastFrameTime;
	}

	private void updateElapsed() {
		frameOffset = System.currentTimeMillis() - lastFrameTime;
	}

	private void notifyListeners(final int iState) {
		final int aN = (lifecycleListeners == null) ? 0 : lifecycleListeners.size();
		for (int aInx = 0; aInx < aN; aInx++) {
			((LifecycleListener) lifecycleListeners.elementAt(aInx))
					.onStateChanged(iState);
		}
	}

	public final void resumeAfterDelay() {
		try {
			Thread.sleep(100);
		} catch (final Exception e) {
		}
		markDirty();
		startLoop();
	}

	// Starts the frame loop without waiting for the canvas to be shown
	public final void start() {
		startLoop();
	}

	private synchronized void startLoop() {
		if (running == false) {
			running = true;
			// Listeners hear state 1 before the thread starts, and state 0 on stop.
			notifyListeners(1);
			launchThread();
		}
	}

	final synchronized void stop() {
		if (running) {
			running = false;
			notifyListeners(0);
			// Make the thread stop
			stopRequested = true;
		}
	}

	public final synchronized boolean isRunning() {
		return running;
	}

	public final void enterFullScreen() {
		canvas.setFullScreenMode(true);
		updateSize();
	}

	/**
	 * Sets the viewport size from the current canvas size.
	 */
	public final void updateSize() {
		setSize(canvas.getWidth(), canvas.getHeight());
	}

	public final synchronized void setSize(int aNewWidth, int aNewHeight) {
		// Width and height are swapped so that width is never more than height. For example,
		// 320x240 becomes 240x320.
		if(aNewWidth > aNewHeight) // keep portrait orientation
		{
			int anOldWidth = aNewWidth;
			aNewWidth = aNewHeight;
			aNewHeight = anOldWidth;
		}
		
		if (aNewWidth != width || aNewHeight != height) {
			width = aNewWidth;
			height =aNewHeight;
			// Update viewport extents
			halfWidth = width / 2;
			halfHeight = height / 2;
			minY = -height / 2;
			offsetX = minY;
			maxY = height / 2;
			minX = -width / 2;
			maxX = width / 2;
			notifyListeners();
			markDirty();
		}
	}
}
