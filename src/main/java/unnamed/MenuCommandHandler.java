package unnamed;

final class MenuCommandHandler extends MessageDialog
{

	final private PhotoPickerMenu owner;

	public MenuCommandHandler(PhotoPickerMenu host, Viewport vp, String message, String cancelLabel, String refreshLabel)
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
		PhotoPickerMenu picker;

		switch (item)
		{
		case 0:
			PhotoPickerMenu.queueFlagPhoto(owner, true);
			break;
		case 1:
			PhotoPickerMenu.queueFlagPhoto(owner, false);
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
			PhotoPickerMenu.queueRenamePhoto(owner, true);
			break;
		case 5:
			PhotoPickerMenu.queueRenamePhoto(owner, false);
			break;
		case 6:
			PhotoPickerMenu.queueRotatePhoto(owner, 0);
			break;
		case 7:
			PhotoPickerMenu.queueRotatePhoto(owner, 2);
			break;
		case 8:
			PhotoPickerMenu.queueRotatePhoto(owner, 1);
			break;
		default:
			break;
		}
		
		// reset the context menu target
		owner.selectedPhoto = null;
	}
}
