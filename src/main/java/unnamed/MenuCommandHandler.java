/*
 * A message dialog whose options act on the host page's selected notification: it answers friend,
 * group and event invites, or queues poke and poke-hide requests. The selection is cleared after
 * any option and also when the dialog closes without one.
 */
package unnamed;

final class MenuCommandHandler extends MessageDialog
{

	final private PhotoPickerMenu page;

	public MenuCommandHandler(PhotoPickerMenu host, Viewport vp, String message, String centerLabel, String rightLabel)
	{
		super(vp, message, centerLabel, rightLabel);
		page = host;
	}

	public final void handleInput(KeyState ks)
	{
		super.handleInput(ks);

		// Closing without choosing also clears the target, so a stale selection is never reused.
		if (!isShowing())
		// reset the context menu target
		{
			page.selectedNotification = null;
		}
	}

	public final void onOptionChosen(int option)
	{
		PokeRequest pokeRequest;
		PokeHideRequest pokeHideRequest;
		String userId;

		switch (option)
		{
		case 0:
			PhotoPickerMenu.answerFriendRequest(page, true);
			break;
		case 1:
			PhotoPickerMenu.answerFriendRequest(page, false);
			break;
		case 2:
			// Needs a non-null selectedNotification. The request is queued at priority 25, and the
			// notification is removed locally without waiting for the reply.
			userId = page.selectedNotification.getUid();
			pokeRequest = new PokeRequest(null, userId);
			pokeRequest.priority = 25;
			pokeRequest.filter = new MessageFilter();
			SessionHandler.getInstance().addRequest(pokeRequest);

			page.removeSelectedNotification();
			break;
		case 3:
			userId = page.selectedNotification.getUid();
			pokeHideRequest = new PokeHideRequest(userId);
			pokeHideRequest.priority = 25;
			pokeHideRequest.filter = new MessageFilter();
			SessionHandler.getInstance().addRequest(pokeHideRequest);
			
			page.removeSelectedNotification();
			break;
		case 4:
			PhotoPickerMenu.answerGroupInvite(page, true);
			break;
		case 5:
			PhotoPickerMenu.answerGroupInvite(page, false);
			break;
		case 6:
			PhotoPickerMenu.answerEventInvite(page, 0);
			break;
		case 7:
			PhotoPickerMenu.answerEventInvite(page, 2);
			break;
		case 8:
			PhotoPickerMenu.answerEventInvite(page, 1);
			break;
		default:
			break;
		}
		
		// reset the context menu target
		page.selectedNotification = null;
	}
}
