/*
 * Keeps the friend list keyed by uid, plus two views: byName, filled while a sync runs and
 * binary-searched by name, and recent, up to 20 enabled friends ordered by latest activity.
 * refresh marks every entry dirty and asks the cache updater for a fresh list. Entries stored
 * again in place clear their dirty flag, so finishSync can drop enabled entries that stayed dirty,
 * wake waiting cursors and tick listeners. All shared state is guarded by locking the entries
 * table. Cursors registered in nameCursors and recentCursors have their positions shifted whenever
 * recent gains or loses an element.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FriendStore {
    /**
     * Maps a uid string to its DataHolder, which carries the enabled and dirty flags next to the
     * user data.
     */
    public Hashtable entries = new Hashtable();
    Vector byName = new Vector();
    /**
     * Highest priority first, trimmed to 20 entries by insertSorted.
     */
    Vector recent = new Vector();
    Vector recentCursors = new Vector();
    Vector nameCursors = new Vector();
    public Vector listeners = new Vector();
    /**
     * Stays 0 until finishSync stores a sync time, which is what isSynced tests.
     */
    long timestamp = 0;
    public boolean loaded = false;
    /**
     * True only for the first requestUpdate call made by refresh.
     */
    private boolean firstSync = true;
    /**
     * Set when refresh is asked while a sync or cursor is active; finishSync then runs refresh
     * again.
     */
    boolean pendingRefresh = false;
    boolean syncing = false;

    public final void refresh() {
        synchronized (this.entries) {
            // A refresh asked during a sync or while cursors are reading is deferred, not started
            // twice.
            if (this.syncing || this.hasPending()) {
                this.pendingRefresh = true;
            } else {
                FriendsCacheUpdater updater;
                try {
                    updater = FriendsCacheUpdater.getInstance();
                }
                catch (Exception e) {
                    // If the updater cannot be obtained, no sync starts and byName and the dirty
                    // flags are left as they were.
                    return;
                }
                // byName is emptied so the coming sync can refill it, and every entry is marked
                // dirty so finishSync can tell which ones were not stored again.
                this.byName.removeAllElements();
                synchronized (this.entries) {
                    Enumeration enumeration = this.entries.elements();
                    while (enumeration.hasMoreElements()) {
                        ((DataHolder)enumeration.nextElement()).dirty = true;
                    }
                }
                this.pendingRefresh = false;
                this.syncing = true;
                updater.requestUpdate(this.firstSync);
                this.firstSync = false;
            }
        }
    }

    /**
     * Ends a sync: records syncTime, releases name cursors, removes stale entries, marks the store
     * loaded and tells listeners.
     */
    protected final void finishSync(long syncTime) {
        synchronized (this.entries) {
            this.timestamp = syncTime;
            this.syncing = false;
            int n = 0;
            // Clearing waiting before notify lets each blocked name cursor see that no more names
            // will arrive.
            while (n < this.nameCursors.size()) {
                FriendNameCursor waiter = (FriendNameCursor)this.nameCursors.elementAt(n);
                synchronized (waiter.lock) {
                    waiter.waiting = false;
                    waiter.lock.notify();
                    ++n;
                }
            }
            synchronized (this.entries) {
                // Stale holders are collected first and removed afterwards, so the table is not
                // changed while it is being enumerated.
                Vector vector = new Vector();
                Enumeration enumeration = this.entries.elements();
                while (enumeration.hasMoreElements()) {
                    DataHolder dataHolder = (DataHolder)enumeration.nextElement();
                    // Only enabled entries that no store call cleaned are removed; disabled ones
                    // survive even when dirty.
                    if (!dataHolder.enabled || !dataHolder.dirty) continue;
                    vector.addElement(dataHolder);
                }
                int i = 0;
                while (i < vector.size()) {
                    DataHolder friendHolder = (DataHolder)vector.elementAt(i);
                    this.entries.remove(friendHolder.getData(false).getUid());
                    this.removeFromActive(friendHolder);
                    ++i;
                }
            }
            this.loaded = true;
            this.notifyListeners();
            // Replays a refresh that was deferred while this sync ran.
            if (this.pendingRefresh) {
                this.refresh();
            }
        }
    }

    public final boolean isSynced() {
        if (this.timestamp > 0) {
            return true;
        }
        return false;
    }

    /**
     * Merges info into the store under its uid; null info is ignored. queueFront forces a fresh
     * holder even when one exists, and addToPending also appends an enabled new holder to byName.
     */
    public final void store(FacebookUser info, boolean enabled, boolean queueFront, boolean addToPending) {
        if (info == null) {
            return;
        }
        synchronized (this.entries) {
            DataHolder friendHolder = (DataHolder)this.entries.get(info.getUid());
            // An existing holder is updated in place unless queueFront asks for a replacement
            // holder.
            if (friendHolder != null && !queueFront) {
                boolean enabledNow = false;
                friendHolder.dirty = false;
                if (enabled && !friendHolder.enabled) {
                    friendHolder.enabled = true;
                    enabledNow = true;
                }
                int order = 0;
                FeedItem item;
                // The holder takes the new item only if info carries a source and outranks the
                // stored data; with no source, order stays 0 and recent is not touched.
                if ((item = info.source) != null && (order = FriendStore.compareByPriority(info, friendHolder.getData(false))) > 0) {
                    friendHolder.update(item);
                }
                // A holder that just became enabled is added to recent; one whose priority rose is
                // moved to its new place.
                if (enabledNow) {
                    this.insertSorted(friendHolder);
                } else if (order > 0) {
                    this.removeFromActive(friendHolder);
                    this.insertSorted(friendHolder);
                }
            } else {
                DataHolder added = new DataHolder(info, enabled);
                this.entries.put(info.getUid(), added);
                // New enabled holders are appended to byName and waiting name cursors are woken to
                // read them.
                if (addToPending && added.enabled) {
                    synchronized (this.entries) {
                        this.byName.addElement(added);
                        int i = 0;
                        while (i < this.nameCursors.size()) {
                            FriendNameCursor waiter = (FriendNameCursor)this.nameCursors.elementAt(i);
                            synchronized (waiter.lock) {
                                waiter.lock.notify();
                                ++i;
                            }
                        }
                    }
                }
                // When a holder is replaced and neither priority nor enabled state changed, recent
                // keeps its current entry; compareByPriority gives 0 here only for equal priority,
                // since both share the uid.
                if (friendHolder != null && FriendStore.compareByPriority(info, friendHolder.getData(false)) == 0 && enabled == friendHolder.enabled) {
                    return;
                }
                if (friendHolder != null) {
                    this.removeFromActive(friendHolder);
                }
                this.insertSorted(added);
            }
        }
    }

    public final void storeDefault(FacebookUser info, boolean enabled, boolean queueFront) {
        this.store(info, enabled, queueFront, false);
    }

    /**
     * Gives an existing holder a new item and re-sorts it in recent; an unknown key or null item
     * does nothing.
     */
    public final void update(String key, FeedItem item) {
        if (item == null) {
            return;
        }
        synchronized (this.entries) {
            DataHolder friendHolder = (DataHolder)this.entries.get(key);
            if (friendHolder != null) {
                friendHolder.update(item);
                this.removeFromActive(friendHolder);
                this.insertSorted(friendHolder);
            }
        }
    }

    public final boolean contains(String key) {
        synchronized (this.entries) {
            boolean n = false;
            if (entries.containsKey(key)) n = true;
            return n;
        }
    }

    public final FacebookUser get(String key, boolean enabledOnly) {
        synchronized (this.entries) {
            DataHolder friendHolder = (DataHolder)this.entries.get(key);
            // Disabled entries are hidden only when enabledOnly is set.
            if (friendHolder == null || !friendHolder.enabled && enabledOnly) {
                return null;
            }
            return friendHolder.getData(true);
        }
    }

    public final boolean hasPending() {
        synchronized (this.entries) {
            return this.recentCursors.size() > 0 || this.nameCursors.size() > 0;
        }
    }

    // true while the friends are being read
    public final boolean isLoading() {
        return this.syncing || this.hasPending();
    }

    /**
     * The prefix is compared as given: a text char matches if it equals the prefix char or
     * lowercases to it. So "al" matches "Alice", but "AL" does not match "alice".
     */
    private static boolean startsWithIgnoreCase(String text, String prefix) {
        int length = prefix.length();
        if (text.length() < length) {
            return false;
        }
        int index = 0;
        while (index < length) {
            char textChar = text.charAt(index);
            char prefixChar = prefix.charAt(index);
            if (textChar != prefixChar && Character.toLowerCase(textChar) != prefixChar) {
                return false;
            }
            ++index;
        }
        return true;
    }

    /**
     * Binary search of byName by name then uid: returns the matching index, or -(insertion point +
     * 1) when absent. With names Ann, Bob, Dan and info Cat, mid 1 (Bob) sets low to 2, then mid 2
     * (Dan) returns -3, meaning insert at 2.
     */
    final int findIndex(FacebookUser info) {
        synchronized (this.entries) {
            // An empty list yields 0.
            if (this.byName.isEmpty()) {
                return 0;
            }
            // Comparing with the last element first answers an append past the end in one
            // comparison.
            int cmp = FriendStore.compareEntries(info, ((DataHolder)this.byName.lastElement()).getData(false));
            if (cmp == 0) {
                return this.byName.size() - 1;
            }
            if (cmp > 0) {
                return -(this.byName.size() + 1);
            }
            int low = 0;
            int high = this.byName.size() - 1;
            do {
                int mid = (low + high) / 2;
                if ((cmp = FriendStore.compareEntries(info, ((DataHolder)this.byName.elementAt(mid)).getData(false))) == 0) {
                    return mid;
                }
                if (cmp < 0) {
                    if (low >= mid) {
                        return -(mid + 1);
                    }
                    high = mid;
                } else {
                    if (high <= mid) {
                        return -(mid + 1 + 1);
                    }
                    low = mid + 1;
                }
            } while (true);
        }
    }

    /**
     * Removes the holder from recent and moves back every cursor positioned after the removed
     * index. With index 3 removed, a cursor at 5 goes to 4 and one at 3 stays.
     */
    private void removeFromActive(DataHolder friendHolder) {
        int n;
        synchronized (entries) {
            if ((n = this.recent.indexOf(friendHolder)) >= 0) {
                this.recent.removeElementAt(n);
                int i = 0;
                while (i < this.recentCursors.size()) {
                    RecentFriendCursor recentCursor = (RecentFriendCursor)this.recentCursors.elementAt(i);
                    synchronized (recentCursor.store.entries) {
                        if (n < recentCursor.position) {
                            recentCursor.position--;
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Disabled holders and those with priority 0 or less never enter recent.
     */
    private void insertSorted(DataHolder friendHolder) {
        if (friendHolder == null || !friendHolder.enabled) {
            return;
        }
        FacebookUser info = friendHolder.getData(false);
        if (FriendStore.priorityOf(info) <= 0) {
            return;
        }
        synchronized (this.entries) {
            int position = this.recent.size();
            int index = this.recent.size() - 1;
            // Walks back from the tail while info outranks the entry. With priorities 900, 700,
            // 500 and info 600, the walk stops at 700, and 600 is inserted at index 2.
            while (index >= 0 && FriendStore.compareByPriority(info, ((DataHolder)this.recent.elementAt(index)).getData(false)) > 0) {
                position = index;
                --index;
            }
            // The holder is kept only if it lands within byName's size, or if byName holds fewer
            // than 20 entries.
            if (position < this.byName.size() || this.byName.size() < 20) {
                this.recent.insertElementAt(friendHolder, position);
                if (this.recent.size() > 20) {
                    this.recent.removeElementAt(this.recent.size() - 1);
                }
                int i = 0;
                while (i < this.recentCursors.size()) {
                    RecentFriendCursor recentCursor = (RecentFriendCursor)this.recentCursors.elementAt(i);
                    synchronized (recentCursor.store.entries) {
                        // Cursors past the insertion point move forward so they keep pointing at
                        // the same holder.
                        if (position < recentCursor.position) {
                            ++recentCursor.position;
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Orders by name, then by uid for equal names; null sorts before any user.
     */
    static int compareEntries(FacebookUser first, FacebookUser second) {
        if (first == null) {
            if (second == null) {
                return 0;
            }
            return -1;
        }
        if (second == null) {
            return 1;
        }
        int n = first.getName(false).compareTo(second.getName(false));
        if (n == 0) {
            n = first.getUid().compareTo(second.getUid());
        }
        return n;
    }

    /**
     * Orders by priorityOf, then by uid, so 0 means equal priority and equal uid; null sorts
     * first.
     */
    private static int compareByPriority(FacebookUser a, FacebookUser b) {
        if (a == null) {
            if (b == null) {
                return 0;
            }
            return -1;
        }
        if (b == null) {
            return 1;
        }
        long priorityA = FriendStore.priorityOf(a);
        long priorityB = FriendStore.priorityOf(b);
        if (priorityA < priorityB) {
            return -1;
        }
        if (priorityA > priorityB) {
            return 1;
        }
        return a.getUid().compareTo(b.getUid());
    }

    private static long priorityOf(FacebookUser info) {
        long latestMessageTime;
        // A source's time counts only when its message is non-empty. The result is the later of
        // that time and info.updated: message time 1000 and updated 1200 give 1200.
        String latestMessage = info.source == null ? "" : info.source.getMessage();
        latestMessageTime = 0;
        if (latestMessage.length() > 0) {
            latestMessageTime = info.source.getTime();
        }
        latestMessageTime = Math.max(latestMessageTime, info.updated);
        return latestMessageTime;
    }

    private void notifyListeners() {
        synchronized (this.listeners) {
            int n = 0;
            while (n < this.listeners.size()) {
                ((Tickable)this.listeners.elementAt(n++)).tick();
            }
        }
    }

    /**
     * A null or empty prefix matches everyone; otherwise the full name or the "last_name" value
     * must start with it.
     */
    static boolean matchesName(FacebookUser info, String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return true;
        }
        if (FriendStore.startsWithIgnoreCase(info.getName(false), prefix)) return true;
        Hashtable params = info.values;
        String lastName = "last_name";
        if (FriendStore.startsWithIgnoreCase((String) params.get(lastName), prefix)) return true;
        return false;
    }
}
