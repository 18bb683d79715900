package unnamed;

final class ToolbarButton extends MessageDialog {
	/**
	 * A confirmation dialog for the profile screen; option 0 submits a friend request for the
	 * profile's user, and every other option just returns.
	 */
	public ToolbarButton(final ProfileInfoScreen container, final Viewport viewport, final String title, final String centerLabel, final String rightLabel) {
		super(viewport, title, centerLabel, rightLabel);

		screen = container;
	}

	private final ProfileInfoScreen screen;

	public final void onOptionChosen(final int buttonId) {
		switch(buttonId) {
			case 0:
				// The screen is passed to the request along with its userId.
				final AddFriendRequest request = new AddFriendRequest(screen, screen.userId);
				SessionHandler.getInstance().submit(request);
				break;
			default:
				break;
		}
	}
}
