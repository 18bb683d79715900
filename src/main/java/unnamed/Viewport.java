/*
 * Holds the size, centred bounds, key input and repaint flag of one display area. setSize
 * recomputes the bounds and calls refresh on every registered SizeListener. The key entry points
 * forward to a KeyEventQueue that wraps the single shared buffer. markDirty and consumeDirty share
 * one lock, so a repaint request set on one thread is claimed once on another.
 */
package unnamed;

import java.util.Vector;

// Screen area with size, input buffers and size listeners
public abstract class Viewport
{
	// Bounds - updated by setSize
	public int width,
	    	 height,
	    	 halfWidth,
		       halfHeight,
		       minY,
		       maxY,
		       minX,
		       maxX;

	// Same value as minY
	public int offsetX;

	// Public task scheduler
	public TaskScheduler layout;
	// Same object as layout
	public TaskScheduler scheduler;
	ListSnapshots panelLists;
	protected KeyState buffer;
	protected KeyEventQueue bufferPool;
	protected boolean active;
	protected int frameInterval;

	// Size listeners
	private Vector listeners;
	protected boolean animating;
	protected int animationFrameTime;
	private boolean dirty = false;
	int lockDepth = 0;
	Object lock = new Object();

	public Viewport()
	{
		this.layout = new TaskScheduler(this);
		// Both scheduler fields refer to the same object.
		this.scheduler = this.layout;
		this.panelLists = new ListSnapshots();

		this.buffer = new KeyState();
		this.bufferPool = new KeyEventQueue(this.buffer);
	}

	public synchronized void setSize(final int width, final int height)
	{
		// Setting the same size again changes nothing and notifies no listener.
		if(width != this.width || height != this.height)
		{
			// Store & calculate size
			this.width = width;
			this.height = height;

			this.halfWidth = this.width / 2;
			this.halfHeight = this.height / 2;

			// Bounds are centred on zero: 240 by 320 gives minX -120, maxX 120, minY -160, maxY
			// 160, and offsetX also -160.
			this.minY = -this.height / 2;
			this.offsetX = this.minY;
			this.maxY = this.height / 2;
			this.minX = -this.width / 2;
			this.maxX = this.width / 2;

			this.notifyListeners();
			this.markDirty();
		}
	}

	protected final void notifyListeners()
	{
		// The count is read once, so a listener added during the loop is not refreshed this round.
		int count = (this.listeners != null ? this.listeners.size() : 0);
		for(int i = 0; i < count; i++)
			((SizeListener)this.listeners.elementAt(i)).refresh();
	}

	public final void addListener(SizeListener listener)
	{
		if(this.listeners == null)
			this.listeners = new Vector();

		// Duplicate registrations are ignored.
		if(!this.listeners.contains(listener))
			this.listeners.addElement(listener);
	}

	public final void removeListener(SizeListener listener)
	{
		if(this.listeners != null)
			this.listeners.removeElement(listener);
	}

	public final void startAnimation()
	{
		this.animating = true;
		this.animationFrameTime = 40;
	}

	public abstract long getTimeMillis();

	public final long getTime()
	{
		return getTimeMillis();
	}

	public final void markDirty()
	{
		synchronized(this.lock)
		{
			this.dirty = true;
		}
	}

	public final void requestRepaint()
	{
		markDirty();
	}

	public final void invalidate()
	{
		markDirty();
	}

	public final boolean consumeDirty()
	{
		synchronized(this.lock)
		{
			// Claims the flag only while lockDepth is 0; otherwise it stays set for a later call.
			if(this.dirty && this.lockDepth == 0)
			{
				this.dirty = false;
				return true;
			}
			return false;
		}
	}

	public final void releaseLock()
	{
		synchronized(this.lock)
		{
			this.lockDepth--;
			// Clamped, so extra releases never push the depth below zero.
			if(this.lockDepth < 0)
				this.lockDepth = 0;
		}
	}

	public final void setOffset(int events)
	{
		// Applies the events only when the shared buffer reports no repeat.
		this.bufferPool.setOffsetIfReady(events);
	}

	public final void setOffset(int events, boolean guarded)
	{
		this.bufferPool.setOffset(events, guarded);
	}

	public final void setOffsetAndRedraw(int events, boolean guarded)
	{
		this.bufferPool.setOffsetAndRedraw(events, guarded);
	}

	// A key press and its release, given as flags or as a key code
	public final void navigateTo(int events, boolean guarded)
	{
		setOffset(events, guarded);
	}

	public final void finishNavigation(int events, boolean guarded)
	{
		setOffsetAndRedraw(events, guarded);
	}

	public final void clearBuffers()
	{
		bufferPool.clear();
	}

	public final KeyState getBuffer()
	{
		return this.buffer;
	}
}
