package unnamed;

/**
 * Walks the friends a FriendStore lists as most recently updated, leaving out
 * one user.
 */
public final class RecentFriendCursor implements FriendCursor {
    public final FriendStore store;
    /** index of the next entry in the store's recent list; the store moves it when the list changes */
    public int position = 0;
    private final String excludeUid;

    public RecentFriendCursor(FriendStore store, String excludeUid) {
        this.store = store;
        this.excludeUid = excludeUid;
        // The store's entries object is the lock for the recent list and the cursor list.
        // Registering lets the store move position when the list changes.
        synchronized (store.entries) {
            store.recentCursors.addElement(this);
        }
    }

    /** @return the next friend, or null at the end */
    public final FacebookUser nextFriend() {
        synchronized (store.entries) {
            while (position < store.recent.size()) {
                // Position advances past skipped entries too, so each entry is visited at most
                // once.
                DataHolder holder = (DataHolder) store.recent.elementAt(position++);
                FacebookUser user = holder.getData(false);
                // Entries with no data, or whose uid equals excludeUid, are skipped. A null
                // excludeUid skips none.
                if (user != null && (excludeUid == null || !excludeUid.equals(user.getUid()))) {
                    return holder.getData(true);
                }
            }
            return null;
        }
    }

    /** Ends the walk. */
    public final void close() {
        // Without close the store keeps this cursor in recentCursors and keeps adjusting it.
        synchronized (store.entries) {
            store.recentCursors.removeElement(this);
        }
    }
}
