package unnamed;

final class IntStack
{
	private int[] items;
	private int top, defaultValue;

	public IntStack()
	{
		this.items = new int[64];
		this.top = -1;
		this.defaultValue = 15;
	}

	public final int pop()
	{
		if(this.top < 0)
			return this.defaultValue;
		return this.items[this.top--];
	}

	public final void push(final int item)
	{
		this.top++;

		// Grow once the next slot lies outside the array
		if(this.top >= this.items.length)
		{
			IntStack call = this;
			int[] newDepth = new int[Math.max(call.items.length << 1, call.top)];

			for(int i = 0; i < call.items.length; i++)
				newDepth[i] = call.items[i];

			call.items = newDepth;
		}
		this.items[this.top] = item;
	}
}
