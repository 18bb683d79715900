package unnamed;

import java.util.Vector;

public final class BufferPool
{
	private Vector freeBuffers;
	private KeyState target, scratch;

	public BufferPool(final KeyState target)
	{
		this.target = target;
		this.freeBuffers = new Vector();
		this.scratch = new KeyState();
	}

	public final synchronized void setOffset(int events, boolean guarded)
	{
		// Apply to main buffer
		this.target.setActiveFlags(events, guarded);
		addBuffer();
		this.target.tick();
	}

	public final synchronized void setOffsetAndRedraw(int events, boolean guarded)
	{
		// Apply to main buffer
		this.target.markReleased(events, guarded);
		this.target.tick();
		addBuffer();
	}

	public final synchronized void setOffsetIfReady(int events)
	{
		if(this.target.hasNoRepeat())
			this.setOffset(events, true);
	}

	private synchronized void addBuffer()
	{
		KeyState added = new KeyState();
		this.target.copyFrom(added);
		this.freeBuffers.addElement(added);
	}

	public final synchronized KeyState acquire()
	{
		if(this.freeBuffers.isEmpty())
		{
		// Tick and save to scratch
		this.target.tick();
		this.target.copyFrom(this.scratch);

		// Enqueue repeated buffers
		for(int c = this.scratch.getRepeatCount(); c > 1; c--)
			this.freeBuffers.addElement(this.scratch);

		// Return scratch now
		return this.scratch;
		}
		else
		{
		// Take the oldest queued buffer
		KeyState target = (KeyState)this.freeBuffers.firstElement();
		this.freeBuffers.removeElementAt(0);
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
		return !this.freeBuffers.isEmpty();
	}

	public final synchronized void clear()
	{
		this.target.releaseAll();
		this.target.tick();
		this.freeBuffers.removeAllElements();
	}
}
