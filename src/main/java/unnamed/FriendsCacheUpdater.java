package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the friend store filled: every interval (and whenever the store asks
 * for it) it reads all friends with their status and phone numbers, once the
 * network gate lets it.
 */
public final class FriendsCacheUpdater implements ToggleListener, Runnable {
    private static FriendsCacheUpdater instance = null;

    private final EventHandler gate;
    private final ScreenListener listener;
    private final long intervalMillis;
    private long lastUpdate = 0;
    private boolean enabled = true;
    private boolean useCache = false;
    private Thread timer = null;
    private FriendStore filledStore = null;

    private FriendsCacheUpdater(EventHandler gate, ScreenListener listener, int intervalSeconds) {
        this.gate = gate;
        this.listener = listener;
        // Multiplying by a long keeps large intervals from overflowing int. 3,000,000 s is 3e9 ms,
        // which is past the int range.
        this.intervalMillis = intervalSeconds * 1000L;
    }

    /**
     * @param gate lets the updates use the network
     * @param listener told when an update starts and ends
     * @param intervalSeconds time between two updates, 0 for none
     */
    public static synchronized void init(EventHandler gate, ScreenListener listener, int intervalSeconds) {
        // Only the first call creates the instance and starts its thread; later calls are ignored.
        if (instance == null) {
            instance = new FriendsCacheUpdater(gate, listener, intervalSeconds);
            instance.timer = new Thread(instance);
            instance.timer.start();
        }
    }

    /** @throws RuntimeException before init */
    public static synchronized FriendsCacheUpdater getInstance() {
        if (instance == null) {
            throw new RuntimeException("FriendsCacheUpdater.getInstance(): not initialised");
        }
        return instance;
    }

    /** Starts an update of the store that has started to sync. */
    public final void requestUpdate(boolean useCache) {
        // refresh passes true only on the store's first sync, which sends option 0 instead of 1.
        this.useCache = useCache;
        gate.enqueueLoad(this);
    }

    public final synchronized void enable() {
        enabled = true;
        notify();
    }

    public final synchronized void disable() {
        enabled = false;
    }

    /** No updates in this run (started in offline mode); enable() turns them on. */
    // fills each new friend store (after each login) at once, then every interval
    public final void run() {
        for (;;) {
            FriendStore store = SessionHandler.getInstance().getHelper();
            boolean connected = store != null && SessionHandler.getInstance().isConnected();
            synchronized (this) {
                // A store not yet filled (a new login) is due at once; otherwise it is due one
                // interval after the last update. With an interval of 0 or less, each store is
                // filled once.
                long wait = store != filledStore ? 0 : lastUpdate + intervalMillis - System.currentTimeMillis();
                if (!enabled || !connected || wait > 0 || intervalMillis <= 0 && store == filledStore) {
                    try {
                        // until enable(); else look again for a new login or the next update
                        wait(enabled ? 2000 : 0);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                // These are set under the lock before refresh, so one store is never filled twice
                // for the same due time.
                lastUpdate = System.currentTimeMillis();
                filledStore = store;
            }
            // Called outside this lock, since refresh takes the store's lock and may only defer.
            store.refresh();
        }
    }

    public final synchronized void setLastUpdate(long time) {
        lastUpdate = time;
    }

    // the gate's answer: update now, or give up this update
    public final void onChanged(boolean allowed) {
        if (allowed) {
            new BackgroundRunner(this).start();
        } else {
            // A refused update still ends the sync, so syncing does not stay true and block
            // refreshes.
            FriendStore store = SessionHandler.getInstance().getHelper();
            if (store != null) {
                keepStore(store);
            }
        }
    }

    static FriendsCacheUpdater getCache(FriendsCacheUpdater updater) {
        return updater;
    }

    /** Reads all friends into the store; runs in a BackgroundRunner. */
    static void fetchFriends(FriendsCacheUpdater updater) {
        FriendStore store = SessionHandler.getInstance().getHelper();
        if (store == null) {
            return;
        }
        if (updater.listener != null) {
            updater.listener.onActivated(true);
        }
        FriendsRequest request = new FriendsRequest(updater.useCache);
        try {
            request.execute();
        } finally {
            // In finally, so the sync ends even if execute throws.
            if (request.getCode() == 0) {
                Vector friends = request.friends;
                for (int i = 0; i < friends.size(); i++) {
                    // queueFront and addToPending make fresh holders, appended to byName in the
                    // request's name order.
                    store.store((FacebookUser) friends.elementAt(i), true, true, true);
                }
                // Server time makes the timestamp positive, so isSynced turns true.
                store.finishSync(SessionHandler.getInstance().getServerTime());
            } else {
                keepStore(store);
            }
            if (updater.listener != null) {
                updater.listener.onActivated(false);
            }
        }
    }

    // ends a sync that failed without dropping the friends already known
    private static void keepStore(FriendStore store) {
        synchronized (store.entries) {
            for (Enumeration e = store.entries.elements(); e.hasMoreElements();) {
                ((DataHolder) e.nextElement()).dirty = false;
            }
        }
        store.finishSync(store.timestamp);
    }

    // reads the friends (status, update time) and their contact data, sorted by name
    private static final class FriendsRequest extends ApiRequest {
        Vector friends = new Vector();
        private boolean useCache;

        FriendsRequest(boolean useCache) {
            this.useCache = useCache;
        }

        public final void execute() {
            String uid;
            try {
                uid = SessionHandler.getInstance().getUserId();
            } catch (ApiException e) {
                // Without a user id, nothing is sent and code 2003 is returned.
                errorCode = 2003;
                return;
            }
            int opts = useCache ? 0 : 1;
            Hashtable params = new Hashtable();
            params.put("method", "facebook.fql.query");
            params.put("query", "SELECT uid,name,last_name,pic_square,profile_update_time,status FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1=" + uid + ")");
            ApiResponse response = new PackedResource();
            beginStep("friends" + uid);
            errorCode = sendRequest(params, response, opts);
            if (errorCode != 0 || !response.getName().equalsIgnoreCase("fql_query_response")) {
                return;
            }
            // Keyed by uid, so a friend returned twice is kept once.
            Hashtable users = new Hashtable();
            for (int i = 0; i < response.getChildCount(); i++) {
                FacebookUser user = (FacebookUser) ResponseFactory.getInstance().parseResponse(1, response.getChild(i));
                if (user != null) {
                    users.put(user.getUid(), user);
                }
            }
            params = new Hashtable();
            params.put("method", "facebook.users.getContactInfo");
            params.put("friends", "1");
            response = new PackedResource();
            beginStep("contacts" + uid);
            // errorCode now comes from the contact request, so its failure fails the whole fetch.
            errorCode = sendRequest(params, response, opts);
            endStep(null);
            if (errorCode == 0 && response.getName().equalsIgnoreCase("users_getContactInfo_response")) {
                for (int i = 0; i < response.getChildCount(); i++) {
                    FacebookUser contact = (FacebookUser) ResponseFactory.getInstance().parseResponse(1, response.getChild(i));
                    // Contact rows for uids missing from the first query are ignored.
                    FacebookUser user = contact == null ? null : (FacebookUser) users.get(contact.getUid());
                    if (user != null) {
                        users.put(user.getUid(), ResponseFactory.getInstance().mergeResponses(user, contact));
                    }
                }
            }
            for (Enumeration e = users.elements(); e.hasMoreElements();) {
                FacebookUser user = (FacebookUser) e.nextElement();
                int index = friends.size();
                // Insertion sort by compareEntries gives the name order that FriendStore.store
                // relies on when appending to byName.
                while (index > 0 && FriendStore.compareEntries(user, (FacebookUser) friends.elementAt(index - 1)) < 0) {
                    index--;
                }
                friends.insertElementAt(user, index);
            }
        }
    }
}
