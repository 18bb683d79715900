package unnamed;

final class NotificationActionsDialog extends MessageDialog
{

	final private NotificationsPage owner;

	public NotificationActionsDialog(NotificationsPage host, Viewport vp, String message, String cancelLabel, String refreshLabel)
	{
		super(vp, message, cancelLabel, refreshLabel);
		owner = host;
	}

	public final void handleInput(KeyState ks)
	{
		super.handleInput(ks);

		if (!isShowing())
		// reset the context menu target
		{
			owner.selectedPhoto = null;
		}
	}

	public final void onOptionChosen(int item)
	{
		PokeRequest pokeRequest;
		PokeHideRequest pokeHideRequest;
		String userId;
		NotificationsPage picker;

		switch (item)
		{
		case 0:
			NotificationsPage.queueFlagPhoto(owner, true);
			break;
		case 1:
			NotificationsPage.queueFlagPhoto(owner, false);
			break;
		case 2:
			picker = owner;
			userId = picker.selectedPhoto.getUid();
			pokeRequest = new PokeRequest(null, userId);
			pokeRequest.priority = 25;
			pokeRequest.filter = new MessageFilter();
			SessionHandler.getInstance().addRequest(pokeRequest);

			picker.removeSelectedPhoto();
			break;
		case 3:
			picker = owner;
			userId = picker.selectedPhoto.getUid();
			pokeHideRequest = new PokeHideRequest(userId);
			pokeHideRequest.priority = 25;
			pokeHideRequest.filter = new MessageFilter();
			SessionHandler.getInstance().addRequest(pokeHideRequest);
			
			picker.removeSelectedPhoto();
			break;
		case 4:
			NotificationsPage.queueRenamePhoto(owner, true);
			break;
		case 5:
			NotificationsPage.queueRenamePhoto(owner, false);
			break;
		case 6:
			NotificationsPage.queueRotatePhoto(owner, 0);
			break;
		case 7:
			NotificationsPage.queueRotatePhoto(owner, 2);
			break;
		case 8:
			NotificationsPage.queueRotatePhoto(owner, 1);
			break;
		default:
			break;
		}
		
		// reset the context menu target
		owner.selectedPhoto = null;
	}
}
