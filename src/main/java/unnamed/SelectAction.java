package unnamed;

/**
 * Closes a {@link MenuScreen} shortly after a row was checked, so that the
 * check mark is seen, and reports the chosen row.
 */
final class SelectAction extends PeriodicTask
{
	private final MenuScreen owner;

	SelectAction(MenuScreen owner, Viewport viewport)
	{
		// 300 is the delay before onFinish runs; execute has nothing to do meanwhile.
		super(viewport, 0, 300);
		this.owner = owner;
	}

	public final void execute()
	{
	}

	public final void onFinish()
	{
		// Reported before closing, while current still holds the checked row.
		owner.onItemChosen(owner.current.kind);
		owner.close(true);
	}
}
