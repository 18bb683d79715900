/*
 * Queues snapshots of one shared KeyState so input set between frames is handed out one state at a
 * time. The setters change the target, then queue a fresh KeyState passed through copyFrom.
 * acquire returns the oldest queued state or, when none is queued, ticks the target and returns a
 * reused scratch object.
 */
package unnamed;

import java.util.Vector;

public final class KeyEventQueue
{
	private Vector queuedStates;
	private KeyState target, scratch;

	public KeyEventQueue(final KeyState target)
	{
		this.target = target;
		this.queuedStates = new Vector();
		this.scratch = new KeyState();
	}

	public final synchronized void setOffset(int events, boolean guarded)
	{
		// Apply to main buffer
		this.target.setActiveFlags(events, guarded);
		// The snapshot is queued before the tick here, but after it in setOffsetAndRedraw.
		enqueueState();
		this.target.tick();
	}

	public final synchronized void setOffsetAndRedraw(int events, boolean guarded)
	{
		// Apply to main buffer
		this.target.markReleased(events, guarded);
		this.target.tick();
		enqueueState();
	}

	public final synchronized void setOffsetIfReady(int events)
	{
		if(this.target.hasNoRepeat())
			this.setOffset(events, true);
	}

	private synchronized void enqueueState()
	{
		KeyState added = new KeyState();
		this.target.copyFrom(added);
		this.queuedStates.addElement(added);
	}

	public final synchronized KeyState acquire()
	{
		if(this.queuedStates.isEmpty())
		{
		// Tick and save to scratch
		this.target.tick();
		// The loop below queues this same scratch object repeatCount - 1 times, so a count of 3
		// returns it now and twice more later.
		this.target.copyFrom(this.scratch);

		// Enqueue repeated buffers
		for(int c = this.scratch.getRepeatCount(); c > 1; c--)
			this.queuedStates.addElement(this.scratch);

		// Return scratch now
		return this.scratch;
		}
		else
		{
		// Take the oldest queued buffer
		KeyState target = (KeyState)this.queuedStates.firstElement();
		this.queuedStates.removeElementAt(0);
		return target;
		}
	}

	public final KeyState next()
	{
		return acquire();
	}

	public final synchronized boolean hasMore()
	{
		return hasFree();
	}

	public final synchronized boolean hasFree()
	{
		return !this.queuedStates.isEmpty();
	}

	public final synchronized void clear()
	{
		this.target.releaseAll();
		this.target.tick();
		this.queuedStates.removeAllElements();
	}
}
