package unnamed;

import java.util.Vector;

// manages threaded requests and forwards their events to listeners
public final class RequestDispatcher implements ResultListener, ToggleListener, Observer
{
	// maximum number of requests which may run at once per dispatcher
	private static int maxSlots = 4;

	// list of requests attached to this class
	private Vector incoming	= new Vector();
	/**
	 * Sorted highest priority first; requests move here from incoming only in onChanged(true).
	 */
	private Vector queued	= new Vector();

	// list of screen listeners
	private Vector listeners = new Vector();

	// reference to the owner class to register/unregister
	private EventHandler owner = null;

	// count of number of active requests
	private int activeCount = 0;

	// individual worker threads attached to it!
	private WorkerThread slots[] = null;

	// flag to store busy state (for notifying source)
	private boolean busy = false;

	// constructor
	public RequestDispatcher(EventHandler owner)
	{
		// create reference to owner
		this.owner = owner;

		// now check for the maximum number to create
		slots = new WorkerThread[maxSlots];
	}

	// methods to add screen listeners
	public final void addListener(ScreenListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	// to remove listener
	public final void removeListener(ScreenListener listener)
	{
		synchronized (listeners)
		{
			listeners.removeElement(listener);
		}
	}

	// enqueue an loadable for requests handling
	public final void enqueue(Request request)
	{
		// hold lock to add to queue
		synchronized (this)
		{
			// The owner is notified outside the lock; the request waits in incoming until
			// onChanged runs.
			incoming.addElement(request);
		}

		// now register this object with the owner
		owner.enqueueLoad(this);
	}

	// flag to get the status of requests being processed
	public final boolean isBusy()
	{
		// Read without the lock, so the answer may already be stale.
		if (activeCount > 0)
			return true;
		return false;
	}

	// implementation of the observer callback
	public final void onChanged(boolean changed)
	{
		if (changed)
		{
			// add all the elements in incoming queue
			synchronized (this)
			{
				// to all handlers, to add this request
				for (int x = 0; x < incoming.size(); ++x)
				{
					// add this session to the implied ordering
					Request request = (Request)incoming.elementAt(x);

					// find position after all entries with higher or equal index
					int index = queued.size();
					// Steps back past lower priorities only, so equal priorities keep arrival
					// order. Example: queued 80, 50, 50 plus a new 50 lands at index 3; a new 60
					// lands at index 1.
					while (index > 0 && ((Request)queued.elementAt(index - 1)).getPriority() < request.getPriority())
						--index;

					// insert at specified index
					queued.insertElementAt(request, index);
				}

				// after iterating, clear original vector
				incoming.removeAllElements();
			}

			// start new requests if possible
			startQueued();
		}
		else
		{
			// A false change drops every request still waiting in incoming; queued ones are kept.
			synchronized (this)
			{
				// to all handlers, to add this request
				for (int x = 0; x < incoming.size(); ++x)
					((Request)incoming.elementAt(x)).drop();

				// after iterating, clear original vector
				incoming.removeAllElements();
			}
		}
	}

	// remove specified request from queue
	public final void removeRequest(Request request)
	{
		if (request == null)
			return;

		synchronized (this)
		{
			// remove from incoming requests
			int index = incoming.indexOf(request);
			if (index >= 0)
			{
				incoming.removeElementAt(index);
				// Requests that never started are dropped; anything found in neither list, such as
				// a running one, is cancelled instead.
				request.drop();
			}
			else
			{
				// or else remove from pending requests queue
				index = queued.indexOf(request);
				if (index >= 0)
				{
					queued.removeElementAt(index);
					request.drop();
				}
				else
					request.cancel(); // the object is not in the queue, just free it
			}
		}
	}

	// this method walks throught the list and tries to start any preempting events!
	private void startQueued()
	{
		// now, in case anything is now running, try transfering known requests!
		synchronized (this)
		{
			// iterate through queued and check if any queued item wants to handle
			for (int x = 0; x < queued.size(); ++x)
			{
				// Started requests are removed in place with x-- so the next candidate is not
				// skipped.
				Request candidate = (Request)queued.elementAt(x);

				// see whether a running request holds this one back
				boolean preempted = false;
				// A running worker may hold the candidate back; tryCancel returning true keeps it
				// queued.
				for (int y = 0; !preempted && y < maxSlots; ++y)
				{
					if (slots[y] != null)
						preempted = slots[y].tryCancel(candidate);
				}

				// ownership might exist too, check
				if (!preempted)
				{
					// Any other queued request matching the candidate also keeps it waiting, on
					// either side of it.
					for (int p = queued.size() - 1; !preempted && p >= 0; --p)
					{
						if (p == x) // do not peek at request itself
							continue;

						// or whether another queued request holds it back
						if (((Request)queued.elementAt(p)).matches(false, candidate))
							preempted = true;
					}
				}

				// if item was not preempted, to let it proceed!
				boolean started = false;
				if (!preempted)
				{
					boolean available = false;

					// comparison according to weights
					int weight = candidate.getPriority();

					// now determine availability
					if (weight == 50)
					{
						// With maxSlots 4: priority 50 starts only below 3 active, below 50 only
						// at 2 or fewer active, above 50 up to all 4, so only priorities above 50
						// can fill the last slot.
						if (maxSlots >= 3)
							available = (activeCount < maxSlots - 1);
						else
							available = (activeCount < maxSlots);
					}
					else if (weight < 50)
					{
						if (maxSlots >= 2)
							available = (activeCount <= maxSlots / 2);
						else
							available = (activeCount < maxSlots);
					}
					else // > 50
					{
						// current maximum
						available = (activeCount < maxSlots);
					}

					if (available)
					{
						// Workers are created lazily; a slot is free when its worker has no task.
						int index = -1;

						// find an available slot to add
						for (int slot = 0; slot < maxSlots; ++slot)
						{
							// if empty, create new worker
							if (slots[slot] == null)
								slots[slot] = new WorkerThread();

							// set to this slot and break
							if (!slots[slot].hasTask())
							{
								index = slot;
								break;
							}
						}

						// if an available slot exists, then start it up!
						if (index >= 0)
						{
							// if item is null, insert dispatcher here
							if (candidate.getDispatcher() == null)
								candidate.setDispatcher(this);

							// queue this request to the chosen slot
							if (slots[index].submit(candidate, this))
							{
								// activeCount rises only when submit accepts the request; onResult
								// lowers it again.
								++activeCount;

								// mark this io as in-progress
								notifyBusyChanged(true);

								// mark this object as started
								started = true;
							}
						}
					}
				}

				// started requests leave the queue
				if (started)
				{
					// remove it from this list
					queued.removeElementAt(x--);
				}
			}
		}
	}

	// notifies all listeners when the busy state changes
	private void notifyBusyChanged(boolean busy)
	{
		// only act if changed
		synchronized (listeners)
		{
			// Listeners hear only transitions between busy and idle. Locks are always taken as
			// this, then listeners; keeping that order avoids deadlock.
			if (busy != this.busy)
			{
				for (int x = 0; x < listeners.size(); ++x)
					((ScreenListener)listeners.elementAt(x)).onActivated(busy);

				// save
				this.busy = busy;
			}
		}
	}

	// this is called by the worker thread when it is done with its task
	public final void onResult(boolean sessionExpired)
	{
		// lock, remove active count & start next request
		synchronized (this)
		{
			// Pending requests start before the idle check, so busy stays on when a queued request
			// takes the freed slot.
			--activeCount;

			// if the request found the session expired, notify!
			if (sessionExpired)
			{
				synchronized (listeners)
				{
					for (int x = 0; x < listeners.size(); ++x)
						((ScreenListener)listeners.elementAt(x)).onDismissed();
				}
			}

			// now start any pending requests
			startQueued();

			// report idle state when no requests are active
			if (activeCount <= 0)
				notifyBusyChanged(false);
		}
	}

	// implements result listener interface
	public final void onResult(int action, Request request)
	{
		// transfer this event to the listeners
		synchronized (listeners)
		{
			// Holds only the listeners lock, never this.
			for (int x = 0; x < listeners.size(); ++x)
				((ScreenListener)listeners.elementAt(x)).onEvent(action, request);
		}
	}
}

// end of file
