package unnamed;

public final class MessageFilter implements ActionCallback
{
	/**
	 * Fetch results pass even on failure, the listed action types pass only when successful, and
	 * everything else is rejected.
	 */
	public final boolean onResult(boolean success, Request item)
	{
		// Always accept the list fetch request
		if(item instanceof NotificationsFetcher)
			return true;

		// Otherwise accept only successful results of these request types
		if(success && (item instanceof GroupJoinRequest || item instanceof EventRsvpRequest || item instanceof FriendConfirmRequest || item instanceof PokeRequest || item instanceof PokeHideRequest))
			return true;

		return false;
	}
}
