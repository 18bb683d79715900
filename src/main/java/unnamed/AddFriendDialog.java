package unnamed;

final class AddFriendDialog extends MessageDialog {
	public AddFriendDialog(final ProfileInfoScreen container, final Viewport earlier, final String xSoftmap, final String middleSoftmap, final String ySoftmap) {
		super(earlier, xSoftmap, middleSoftmap, ySoftmap);

		screen = container;
	}

	private final ProfileInfoScreen screen;

	public final void onOptionChosen(final int buttonId) {
		switch(buttonId) {
			case 0:
				final AddFriendRequest request = new AddFriendRequest(screen, screen.userId);
				SessionHandler.getInstance().submit(request);
				break;
			default:
				break;
		}
	}
}
