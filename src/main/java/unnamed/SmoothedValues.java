/*
 * Eases one animated value toward a target in 20 ms steps. onTimeout first copies the current
 * indices into offsets. It then moves current toward target and indices toward current, each step
 * closing smoothing/64 or rate/64 of the remaining gap.
 */
package unnamed;

public abstract class SmoothedValues extends Task
{
	private int[] current;
	public int[] target;

	public int rate;
	private int smoothing = 64;

	private long lastTime;

	public SmoothedValues(Viewport owner)
	{
		super(owner);
		this.rate = 4;

		super.offsets = new int[1];
		super.indices = new int[1];

		this.current = new int[1];
		this.target = new int[1];
		this.lastTime = 0;
	}

	public final void setAllValues(int newVal)
	{
		super.indices[0] = newVal;
		this.current[0] = newVal;
		this.target[0] = newVal;
	}

	public final int[] getValues()
	{
		int[] values = new int[this.target.length];
		System.arraycopy(this.target, 0, values, 0, this.target.length);
		return values;
	}

	public final void onTimeout(long millis)
	{
		// Evaluate how many ticks have passed
		long realTime = millis - (millis % 20);
		// Times are snapped down to a multiple of 20 ms, so passed always counts whole steps since
		// the last call.
		long passed = realTime - this.lastTime;

		// Apply position to buffer
		for(int i = 0; i < super.indices.length; i++)
			super.offsets[i] = super.indices[i];

		// Update animated values
		for(int j = 0; j < this.current.length; j++)
		if(this.smoothing >= 64)
			this.current[j] = this.target[j];
		else if(this.smoothing <= 0 || this.lastTime <= 0 || passed <= 0 || passed >= 20000)
			/* Do nothing */;
		else
		{
			// With smoothing at 64, current snaps straight to target and this stepped loop does
			// not run.
			for(long time = this.lastTime + 20; time <= realTime; time += 20)
			{
		 	long diff = (this.target[j] - this.current[j]), smoothed = diff * this.smoothing >> 6;
			if(smoothed == 0 || Math.abs(smoothed) >= Math.abs(diff))
			{
				this.current[j] = this.target[j];
				break;
			}
			this.current[j] += smoothed;
			}
		}

		// Update position values
		for(int j = 0; j < super.indices.length; j++)
		if(this.rate >= 64)
			super.indices[j] = this.current[j];
		else if(this.rate <= 0 || this.lastTime <= 0 || passed <= 0 || passed >= 20000)
			/* Do nothing */;
		else
		{
			// Indices hold still on the first call, while lastTime is 0, and whenever 20 s or more
			// have passed.
			for(long time = this.lastTime + 20; time <= realTime; time += 20)
			{
		 	// With rate 4 each step moves indices by diff * 4 >> 6, a sixteenth: a gap of 1600
		 	// closes by 100, while a positive gap under 16 gives 0 and snaps.
		 	long diff = (this.current[j] - super.indices[j]), smoothed = diff * this.rate >> 6;
			if(smoothed == 0 || Math.abs(smoothed) >= Math.abs(diff))
			{
				super.indices[j] = this.current[j];
				break;
			}
			super.indices[j] += smoothed;
			}
		}

		// The next call measures its steps from this snapped time.
		this.lastTime = realTime;
	}
}
