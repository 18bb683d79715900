/*
 * Growable int stack; popping an empty stack returns 15 instead of failing.
 */
package unnamed;

final class IntStack
{
	private int[] items;
	private int top, defaultValue;

	public IntStack()
	{
		this.items = new int[64];
		// -1 marks an empty stack.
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
			// Doubles the array: a full 64-slot array becomes 128 slots before the new top is
			// written.
			int[] grown = new int[Math.max(this.items.length << 1, this.top)];

			for(int i = 0; i < this.items.length; i++)
				grown[i] = this.items[i];

			this.items = grown;
		}
		this.items[this.top] = item;
	}
}
