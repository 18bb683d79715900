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

	private final IdleFeedScreen owner;

	/**
	 * Ctor.
	 *
	 * @param owner    Controller of the screen being changed.
	 * @param viewport Viewport of the transition.
	 * @param target   Desired scroll value.
	 * @param initial  Initial scroll value.
	 */
	StatusBarTask(IdleFeedScreen owner, Viewport viewport, int[] target, int[] initial)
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
			// online is decided once, on the first step, and holds for every step and for
			// onFinish.
			online = owner.notificationCount > 0 && !Settings.getInstance().isNetworkRestricted()
					&& owner.owner.height == 200;
		}

		// Scroll the action bar.
		owner.actionContainer.setMargins(0, indices[0] << 8);

		// The container is shown once the scroll passes -50 and is never hidden here.
		if(indices[0] > -50)
		{
			owner.actionContainer.setVisible(true);
		}

		// Show or hide the message bar, depending on the online status.
		owner.messageBar.setVisible(online);
	}

	/**
	 * Executed when the transition ends.
	 */
	@Override
	public void onFinish()
	{
		owner.reloadPending = false;

		if(online)
		{
			// Margins are 24.8 fixed point: -1280 is -5 << 8, which matches the topOffset << 8 in
			// the other branch.
			owner.headerBar.setMargins(0, -1280);
		}
		else
		{
			owner.headerBar.setMargins(0, owner.topOffset << 8);
		}

		// Child 0 of the action container must be a LevelFrame. The update is scheduled only after
		// the header bar has been placed.
		ProfileUpdateTask task = new ProfileUpdateTask(owner, owner.owner,
			(LevelFrame) owner.actionContainer.getChild(0));

		owner.getScroller().schedule(task, owner.lock);

		// Nullify the action container active transition handle.
		owner.activeTransition = null;
	}
}
