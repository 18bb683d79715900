package unnamed;

final class TimedNotifier extends Tween
{
	private final ScrollableList owner;

	TimedNotifier(ScrollableList owner, Viewport clock, int from, int to)
	{
		super(clock, from, to, 200, 0);
		this.owner = owner;
	}

	public final void execute()
	{
		if (owner.selector != null)
			owner.selector.select(owner.rowHeight, _indices[0]);
	}

	public final void onFinish()
	{
		finished = true;
		enabled = true;
		owner.transition = null;
	}
}

// end of file
