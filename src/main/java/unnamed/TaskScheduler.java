package unnamed;

import java.util.Vector;

public final class TaskScheduler
{
	// list of tasks
	public Vector entries = new Vector();

	// whether task should be removed after focus loss & click
	private boolean autoRemove = true;

	// holds clock for timing!
	public Viewport clock;

	public TaskScheduler(Viewport clock)
	{
		this.clock = clock;
	}

	// method to insert task
	public final Task schedule(Task task, Object context)
	{
		// attach context
		task.tag = context;

		// set up timing & call update
		task.endTime = clock.getTimeMillis();
		// process runs before the task is added, so an unschedule inside this first pass finds
		// nothing and the task is still added.
		process(task);

		// finally insert item into list
		entries.addElement(task);

		// return this object
		return task;
	}

	// method to remove a task from the list
	public final void unschedule(Task task)
	{
		entries.removeElement(task);
	}

	// method to update an individual timer
	private void process(Task entry)
	{
		// entry has finished, remove
		if (entry.enabled)
		{
			// A task finished in an earlier pass is removed on the next one.
			unschedule(entry);
		}
		else
		{
			// handle reset events (losing focus)
			if (entry.focused)
			{
				// Once focused, a pressed task is finished at once; dirty makes sure onFinish runs
				// only one time.
				if (entry.pressed)
				{
					// if unfinished and click requested, force finish
					if (!entry.dirty)
					{
						entry.enabled = true;
						entry.dirty = true;
						entry.onFinish();
					}

					if (autoRemove)
						unschedule(entry);
				}
			}
			else
			{
				// onProgress runs only while focused is false, and process sets focused at the
				// end, so it runs on the first pass unless something clears focused.
				entry.onProgress(entry.endTime);
			}

			// if not expired, call timeout and execute
			if (!entry.dirty)
			{
				// is it time yet?
				if (entry.endTime >= entry.startTime)
				{
					// Work starts once the current time reaches startTime; onStart fires once,
					// guarded by ready.
					entry.onTimeout(entry.endTime);

					// call for the first time
					if (!entry.ready)
					{
						entry.ready = true;
						entry.onStart();
					}

					// call the execute routine to do the actual work
					entry.runCycle();
				}

				// visible entries get marked as pressed
				if (entry.visible)
					entry.pressed = true;
			}
		}

		// set it to focused
		entry.focused = true;
	}

	// this method is to update all the different tasks
	public final void tick(long endTime)
	{
		// iterate backwards so that removals do not skip entries
		for (int x = entries.size() - 1; x >= 0; --x)
		{
			// A callback may remove several tasks, so the index is checked against the current
			// size.
			if (x < entries.size())
			{
				// ignore failures of individual tasks
				try
				{
					// get this task to update
					Task entry = (Task)entries.elementAt(x);

					// set the current time
					entry.endTime = endTime;

					// process the task
					process(entry);
				}
				catch (Exception ex) { }
			}
		}
	}

	// method to cancel the entries queued by any match
	public synchronized final void cancelAll(Object item, boolean finalize)
	{
		// this call removes all occurences of the specified items
		for (int x = 0; x < entries.size(); ++x)
		{
			// Matches the tag by identity, not equals; x-- keeps the scan aligned after removal.
			// onFinish runs only when finalize is set and the task is not already finished.
			if (((Task)entries.elementAt(x)).tag == item)
			{
				// if not finished, finalize
				Task task = (Task)entries.elementAt(x);
				if (finalize && !task.dirty)
					task.onFinish();

				// remove it
				entries.removeElementAt(x--);
			}
		}
	}
}

// end of file
