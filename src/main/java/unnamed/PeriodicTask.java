package unnamed;

/**
* An abstract periodic background task.
*/

public abstract class PeriodicTask extends Task {

	public PeriodicTask(final Viewport viewport) {
		// Default is an 83 ms period with no initial delay.
		this(viewport, 83, 0);
	}

	public PeriodicTask(final Viewport viewport, int period, int initialDelay) {
		super(viewport);
		this.period = period;
		delay = initialDelay;

		// The first run is due after delay plus one period. Example: time 1000, delay 500, period
		// 83 gives 1583.
		startTime = (viewport.getTimeMillis() + initialDelay);
		nextTime = (startTime + this.period);
	}

	public final void reschedule(final long systemTime) {
		/*
		Restart the schedule from the given time.
		*/
		startTime = systemTime + delay;
		nextTime = startTime + period;
	}

	public final void runCycle() {
		// execute runs at most once per timer trigger, however many periods were missed.
		if(pending)
		{
			execute();
			pending = false;
		}
	}

	public final void onTimeout(final long systemTimeMsec) {
		/*
		Check whether the task should run again.
		*/

		if(period <= 0) {
			/*
			Without a period the task is finished at once.
			*/
			visible = true;
			return;
		}

		/* Advance the next run time past the current time and mark the task as pending */
		if(systemTimeMsec >= nextTime) {
			// Missed periods are skipped, not queued. Example: next 1583 at time 1800 steps
			// through 1666 and 1749 to 1832, with a single pending run.
			do {
				nextTime += period;
			} while(nextTime <= systemTimeMsec);

			pending = true;
		}
	}

	/*
	The period of this task in milliseconds.
	*/
	private int period;

	/*
	The initial delay of this task in milliseconds.
	*/
	private int delay;

	/*
	The system time when this task runs next.
	*/
	private long nextTime;

	/**
	* True whenever the task timer has triggered and the task is pending execution.
	*/
	private boolean pending;
}
