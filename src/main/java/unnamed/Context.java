package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The frame loop of the stand-by screen: the twin of {@link GameLoop} for the
 * idle item. It hands key events to the panels, updates the layout and
 * repaints its {@link Screen}.
 */
public final class Context extends Viewport implements Runnable
{
	// The idle item, under the names the pages use
	public Screen screen;
	public Screen viewport;
	public Screen itemGroup;

	// LifecycleListeners: 1 when the loop starts, 0 when it stops
	public Vector listeners;

	// Time without key presses
	public ProgressCounter frameStats = new ProgressCounter();

	private boolean running;
	private boolean threadActive;
	private volatile boolean stopRequested;
	private boolean restartPending;
	private boolean exitPending;
	private long lastFrameTime;
	private long frameOffset;

	public Context(int height)
	{
		// A throwaway Canvas is made only to read the full screen width.
		Canvas probe = new Canvas()
		{
			protected void paint(Graphics g)
			{
			}
		};
		setSize(probe.getWidth(), height);

		screen = new Screen(this);
		viewport = screen;
		itemGroup = screen;
		// Key events in the buffer reach the idle item's screen.
		buffer.addListener(screen);

		active = true;
		// A 20 ms frame allows at most about 50 frames a second.
		frameInterval = 20;
		lastFrameTime = System.currentTimeMillis();
	}

	public final void init()
	{
		frameStats.reset();
		markDirty();
	}

	// The key buffer of the item
	public final KeyState getRoot()
	{
		return getBuffer();
	}

	public final long getTimeMillis()
	{
		return lastFrameTime;
	}

	// Whether the idle item is on screen
	public final synchronized boolean isVisible()
	{
		return running;
	}

	public final synchronized void start()
	{
		if(!running)
		{
			running = true;
			exitPending = false;
			markDirty();
			notifyListeners(1);
			// If the old thread is still ending after a stop, that thread starts the new loop when
			// it exits. This keeps two loops from running at once.
			if(threadActive)
			{
				restartPending = true;
			}
			else
			{
				threadActive = true;
				new Thread(this).start();
			}
		}
	}

	public final synchronized void stop()
	{
		if(running)
		{
			running = false;
			// The loop reads stopRequested without the lock, which is why it is volatile.
			stopRequested = true;
			notifyListeners(0);
		}
	}

	public final void shutdown()
	{
		stop();
	}

	// Stops the loop after the next repaint
	public final void prepareExit()
	{
		exitPending = true;
		markDirty();
	}

	public final void run()
	{
		// Rebases the clock so that time spent stopped is not counted: the first frame continues
		// from lastFrameTime.
		frameOffset = System.currentTimeMillis() - lastFrameTime;
		frameStats.reset();
		while(!stopRequested)
		{
			long loopStart = System.currentTimeMillis();
			try
			{
				long now = System.currentTimeMillis() - frameOffset;
				// If the clock goes back or jumps ahead more than 20 s, it is rebased and that
				// frame counts as zero ms.
				if(now < lastFrameTime || lastFrameTime + 20000L < now)
				{
					frameOffset = System.currentTimeMillis() - lastFrameTime;
					now = lastFrameTime;
				}
				frameStats.add(now - lastFrameTime);
				lastFrameTime = now;

				// Events to the panels, topmost first
				do
				{
					KeyState keys = bufferPool.next();
					frameStats.update(keys);
					Vector panels = panelLists.snapshotByPosition();
					// Events go topmost first, from the end of the snapshot; layout below goes
					// bottom-up.
					for(int i = panels.size() - 1; i >= 0; i--)
					{
						Panel panel = (Panel)panels.elementAt(i);
						if(panel.isActive() && panel.isVisible() && panel.isInputEnabled())
						{
							try
							{
								panel.onEvent(keys);
							}
							catch(Throwable e)
							{
							}
						}
					}
				}
				while(bufferPool.hasMore());

				// Movement
				layout.tick(lastFrameTime);
				Vector panels = panelLists.snapshotByPosition();
				for(int i = 0; i < panels.size(); i++)
				{
					Panel panel = (Panel)panels.elementAt(i);
					if(panel.isActive() && panel.isVisible())
					{
						try
						{
							panel.onLayoutChanged();
						}
						catch(Throwable e)
						{
						}
					}
				}

				// Repaint
				if(consumeDirty())
				{
					screen.requestRepaint();
					// The stop waits until this repaint has been requested.
					if(exitPending)
					{
						exitPending = false;
						stop();
					}
				}

				long spent = System.currentTimeMillis() - loopStart;
				// Sleeps for the rest of the frame but at least 1 ms: 5 ms spent gives a 15 ms
				// sleep.
				Thread.sleep(spent < frameInterval ? frameInterval - spent : 1);
			}
			catch(Throwable e)
			{
			}
		}
		// Uses the same lock as start(), so a restart requested during shutdown is never lost.
		synchronized(this)
		{
			stopRequested = false;
			if(restartPending)
			{
				restartPending = false;
				new Thread(this).start();
			}
			else
			{
				threadActive = false;
			}
		}
	}

	// Paints the panels into the idle item
	final void paint(Graphics g)
	{
		// Paints under the same lock as start and stop.
		synchronized(this)
		{
			Vector panels = panelLists.getScreens();
			for(int i = 0; i < panels.size(); i++)
			{
				Panel panel = (Panel)panels.elementAt(i);
				if(panel.isActive() && panel.isVisible())
				{
					try
					{
						panel.paint(g);
					}
					catch(Throwable e)
					{
					}
				}
			}
		}
	}

	private void notifyListeners(int state)
	{
		// A null list means no listeners.
		int n = (listeners == null) ? 0 : listeners.size();
		for(int i = 0; i < n; i++)
			((LifecycleListener)listeners.elementAt(i)).onStateChanged(state);
	}
}
