package unnamed;

/**
 * Transition that scrolls the action container and then shows either the
 * message bar or the header bar.
 */
final class StatusBarTask extends Tween
{
	private boolean initialized;

	/**
	 * Whether the message bar is shown.
	 */
	private boolean online;

	private final ScreenController owner;

	/**
	 * Ctor.
	 *
	 * @param owner    Controller of the screen being changed.
	 * @param viewport Viewport of the transition.
	 * @param target   Desired scroll value.
	 * @param initial  Initial scroll value.
	 */
	StatusBarTask(ScreenController owner, Viewport viewport, int[] target, int[] initial)
	{
		super(viewport, target, initial, 250, 0x20, (byte) 0);
		this.owner = owner;
		initialized = false;
		online = false;
	}

	/**
	 * Moves the transition forward.
	 */
	@Override
	public void execute()
	{
		if(!initialized)
		{
			initialized = true;
			online = owner.screen.notificationCount > 0 && !SettingsStore.getInstance().isNetworkRestricted()
					&& ((Viewport) ((LayoutNode) owner.screen).owner).height == 200;
		}

		// Scroll the action bar.
		owner.screen.actionContainer.setMargins(0, indices[0] << 8);

		if(indices[0] > -50)
		{
			owner.screen.actionContainer.setVisible(true);
		}

		// Show or hide the message bar, depending on the online status.
		owner.screen.messageBar.setVisible(online);
	}

	/**
	 * Executed when the transition ends.
	 */
	@Override
	public void onFinish()
	{
		owner.screen.reloadPending = false;

		if(online)
		{
			owner.screen.headerBar.setMargins(0, -1280);
		}
		else
		{
			owner.screen.headerBar.setMargins(0, owner.screen.topOffset << 8);
		}

		ProfileUpdateTask task = new ProfileUpdateTask(owner.screen, ((LayoutNode) owner.screen).owner,
			(LevelFrame) owner.screen.actionContainer.getChild(0));

		((Panel) owner.screen).getScroller().enqueue(task, owner.screen.lock);

		// Nullify the action container active transition handle.
		owner.screen.activeTransition = null;
	}
}
