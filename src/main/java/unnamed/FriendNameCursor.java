package unnamed;

/**
 * Walks the friends of a FriendStore in name order, those whose name starts
 * with a prefix, after a given user and up to a page size; while the store is
 * syncing it waits for the friends still to come.
 */
public final class FriendNameCursor implements FriendCursor {
    public final Object lock = new Object();
    public boolean waiting;
    private final FriendStore store;
    private final String prefix;
    private final int pageSize;
    private int position;
    private int count = 0;
    private boolean closed = false;

    public FriendNameCursor(FriendStore store, String prefix, FacebookUser after, int pageSize) {
        this.store = store;
        this.prefix = prefix;
        this.pageSize = pageSize;
        // Registering under the store's lock keeps the start position and the cursor list
        // consistent with byName while the store adds or resorts friends.
        synchronized (store.entries) {
            waiting = store.syncing;
            if (after == null) {
                position = 0;
            } else {
                int index = store.findIndex(after);
                // findIndex returns the index when found, else -(insertion point + 1). Found at 4
                // gives position 5; -3 gives position 2.
                position = index >= 0 ? index + 1 : -(index + 1);
            }
            store.nameCursors.addElement(this);
        }
    }

    /** @return the next friend, or null at the end */
    public final FacebookUser nextFriend() {
        for (;;) {
            // A pageSize of 0 or less means no limit.
            if (closed || (pageSize > 0 && count >= pageSize)) {
                return null;
            }
            boolean more;
            synchronized (store.entries) {
                while (position < store.byName.size()) {
                    DataHolder holder = (DataHolder) store.byName.elementAt(position++);
                    FacebookUser user = holder.getData(false);
                    if (holder.enabled && user != null && FriendStore.matchesName(user, prefix)) {
                        count++;
                        return holder.getData(true);
                    }
                }
                // Read under the store lock so an append to byName cannot fall between the scan
                // and this check.
                more = store.syncing;
            }
            synchronized (lock) {
                // finishSync clears waiting, and close sets closed; either ends the wait for later
                // friends.
                if (!more || !waiting || closed) {
                    return null;
                }
                try {
                    // The one-second timeout means a missed notify only delays the next scan of
                    // byName.
                    lock.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** Ends the walk. */
    public final void close() {
        synchronized (store.entries) {
            store.nameCursors.removeElement(this);
        }
        synchronized (lock) {
            closed = true;
            lock.notify();
        }
    }
}
