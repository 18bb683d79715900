/*
 * Wraps one FacebookUser with enabled and dirty flags. getData returns either the shared instance
 * or a copy taken under the lock. update attaches a feed item and its timestamp to the held user,
 * unless that user is the current session's user.
 */
package unnamed;

/**
 * Simple object to hold a FacebookUser, provides methods to update the user
 * data safely via feed items
 */
public final class DataHolder {

	private FacebookUser data = null;

	public boolean enabled = false;

	public boolean dirty = false;

	public DataHolder(final FacebookUser iData, final boolean iEnabled) {
		synchronized (this) {
			data = iData;
			enabled = iEnabled;
			dirty = false;
		}
	}

	public final FacebookUser getData(boolean iNewCopy) {
		FacebookUser aData = null;
		if (iNewCopy) {
			synchronized (this) {
				if (data != null) {
					aData = data.copy();
				}
			}
		} else {
			// Returns the shared instance without locking, so the caller sees later changes that
			// update makes to it.
			aData = data;
		}
		return aData;
	}

	public final void update(final FeedItem iItem) {
		synchronized (this) {
			String aCurrentUID = "";
			try {
				aCurrentUID = SessionHandler.getInstance().getUserId();
			} catch (final ApiException e) {
				e.printStackTrace();
			}
			if (data != null && iItem != null
					&& (!data.getUid().equals(aCurrentUID))) {
				data.source = iItem;
				final long aTimestamp = iItem.getTimestamp();
				// A timestamp of zero or less leaves the id unchanged, while source is still
				// replaced.
				if (aTimestamp > 0L) {
					data.setId(aTimestamp);
				}
			}
		}
	}
}
