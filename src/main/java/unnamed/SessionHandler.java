/*
 * Holds the one session with the REST server and routes login, session restore and data reload
 * through a shared request queue. connect queues a LoginRequest and resumeSession queues an
 * FqlStreamLoader check. onLoaded matches each finished request against the pending one by
 * identity, updates the credentials under the object lock, persists or clears them through
 * SessionStore, and then notifies auth listeners outside the lock. updateSession takes in the user
 * data a loader read and tells session listeners. signParams and buildAuthUrl sign parameters with
 * the session secret using the built-in MD5. The server clock is tracked as an offset in seconds
 * from the local clock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The session with the REST server: login and restore, the session key and
 * secret that sign the calls, the queue of requests, the current user and the
 * server time; it tells its listeners about login (auth events), changes of
 * the user data and the notification count.
 * Auth events: 0 logged out (after an expired session, code 102), 3 session
 * restored, 4 logged in, 6 login failed or failure (with the status code),
 * 7 session expired.
 */
public final class SessionHandler implements RequestStatusListener {
    /**
     * Set only by create; getInstance returns null until create has run, and a second create
     * replaces the instance with a fresh one.
     */
    private static SessionHandler instance = null;

    private RequestDispatcher dispatcher;
    private SessionStore storage;
    /**
     * Replaced with a new store by reset rather than emptied.
     */
    private FriendStore store = new FriendStore();

    private String userId = null;
    private String sessionKey = null;
    private String secret = null;
    private boolean connected = false;
    /**
     * The login still awaited; onLoaded drops the result of any other LoginRequest, such as one
     * removed by cancelConnect or replaced by a newer connect.
     */
    private LoginRequest login = null;
    /**
     * Kept from connect until a successful login hands it, with remember, to storePassword.
     */
    private String loginPassword = null;
    private boolean remember = false;
    /**
     * The check queued by resumeSession; onLoaded handles only a request that is this very object,
     * so loaders queued by sendPing never change the login state.
     */
    private FqlStreamLoader restore = null;

    private FacebookUser currentUser = null;
    private FeedPost latestPost = null;
    /**
     * Maps uid to FacebookUser for the users of the latest status; updateSession swaps in a new
     * table and does not merge into the old one.
     */
    private Hashtable sessionParams = new Hashtable();

    /**
     * Seconds added to the local clock; for example, if setServerTime(1000) runs while the local
     * clock reads 990 s, the offset is 10.
     */
    private long serverTimeOffset = 0;

    /**
     * Each listener vector is guarded by its own monitor, not by this object, and is copied before
     * notifying.
     */
    private Vector authListeners = new Vector();
    private Vector sessionListeners = new Vector();
    private Vector streamListeners = new Vector();

    private SessionHandler(EventHandler owner, SessionStore storage) {
        dispatcher = new RequestDispatcher(owner);
        this.storage = storage;
    }

    /**
     * Creates the session.
     *
     * @param owner the gate that lets the requests use the network
     * @param storage keeps the session between runs
     */
    public static void create(EventHandler owner, SessionStore storage) {
        instance = new SessionHandler(owner, storage);
    }

    public static SessionHandler getInstance() {
        return instance;
    }

    // request queue

    public final void addRequest(Request request) {
        dispatcher.enqueue(request);
    }

    public final void submit(Request request) {
        addRequest(request);
    }

    public final void addCallback(Request request) {
        addRequest(request);
    }

    public final void removeRequest(Request request) {
        dispatcher.removeRequest(request);
    }

    public final void cancelRequest(Request request) {
        removeRequest(request);
    }

    public final void removeCallback(Request request) {
        removeRequest(request);
    }

    public final void addCallback(ScreenListener listener) {
        dispatcher.addListener(listener);
    }

    public final void removeCallback(ScreenListener listener) {
        dispatcher.removeListener(listener);
    }

    public final boolean isQueueBusy() {
        return dispatcher.isBusy();
    }

    // session

    public final synchronized String getUserId() throws ApiException {
        // An empty id counts as logged out just like null; getSessionInfo and sendPing rely on
        // this throw as their login check.
        if (userId == null || userId.length() == 0) {
            throw new ApiException("Not logged in");
        }
        return userId;
    }

    public final synchronized String getSessionKey() throws ApiException {
        if (sessionKey == null || sessionKey.length() == 0) {
            throw new ApiException("Not logged in");
        }
        return sessionKey;
    }

    public final synchronized String getSecret() throws ApiException {
        if (secret == null || secret.length() == 0) {
            throw new ApiException("Not logged in");
        }
        return secret;
    }

    /** @return the logged in user */
    public final synchronized FacebookUser getSessionInfo() throws ApiException {
        // Throws before building anything when no one is logged in; until updateSession supplies a
        // full user, a user holding only the uid is created and cached.
        String uid = getUserId();
        if (currentUser == null) {
            Hashtable values = new Hashtable();
            values.put("uid", uid);
            currentUser = new FacebookUser(values, null);
        }
        return currentUser;
    }

    /** @return the store of the friends */
    public final FriendStore getHelper() {
        return store;
    }

    public final synchronized boolean isConnected() {
        return connected;
    }

    public final boolean hasSession() {
        // True also when only a stored session key exists, which may still turn out invalid when
        // resumeSession checks it.
        return isConnected() || hasStoredSession();
    }

    public final boolean hasStoredSession() {
        return storage != null && storage.hasSession();
    }

    /** Logs in; the auth listeners hear the result. With remember the password is kept for the next run. */
    public final void connect(String email, String password, boolean remember) throws ApiException {
        // Removes any earlier login from the queue first, so its result can no longer be taken for
        // this one.
        cancelConnect();
        LoginRequest request = new LoginRequest(email, password, this);
        // The pending request is recorded before it is queued, so onLoaded finds it as login
        // however soon it completes.
        synchronized (this) {
            connected = false;
            login = request;
            loginPassword = password;
            this.remember = remember;
        }
        addRequest(request);
    }

    /** Takes up the stored session again; the auth listeners hear whether it is still valid. */
    public final void resumeSession() throws ApiException {
        // load returns null when no session key is kept, which makes this throw.
        String[] saved = storage == null ? null : storage.load();
        if (saved == null) {
            throw new ApiException("No stored session");
        }
        // The stored credentials become the current ones before the check runs; connected stays
        // false until onLoaded gets code 0.
        FqlStreamLoader check = new FqlStreamLoader(this);
        synchronized (this) {
            connected = false;
            userId = saved[0];
            sessionKey = saved[1];
            secret = saved[2];
            restore = check;
        }
        addRequest(check);
    }

    /**
     * login is cleared under the lock, but the queue removal runs outside it.
     */
    public final void cancelConnect() {
        LoginRequest request;
        synchronized (this) {
            request = login;
            login = null;
        }
        if (request != null) {
            removeRequest(request);
        }
    }

    /** Ends the session (the server found it invalid): it is not kept for the next run either. */
    public final void closeSession() {
        // Clears only the credentials and the stored key and secret; user data stays until reset.
        cancelConnect();
        synchronized (this) {
            connected = false;
            restore = null;
            userId = null;
            sessionKey = null;
            secret = null;
        }
        if (storage != null) {
            storage.clear();
        }
    }

    /** Forgets the data of the last user. */
    public final void reset() {
        // New objects replace the old ones, so a table handed out earlier by getSessionParams
        // keeps its contents.
        synchronized (this) {
            currentUser = null;
            latestPost = null;
            sessionParams = new Hashtable();
            store = new FriendStore();
        }
        notifySessionListeners();
    }

    /** Keeps the session for the next run. */
    public final void persistSession() {
        String uid, key, code;
        synchronized (this) {
            uid = userId;
            key = sessionKey;
            code = secret;
        }
        // Nothing is written without a non-empty session key, so a closed session is never stored.
        if (storage != null && key != null && key.length() > 0) {
            storage.store(uid, key, code);
        }
    }

    /**
     * Handles only the pending login and the pending restore check; any other finished request is
     * ignored.
     */
    public final void onLoaded(Request source) {
        if (source instanceof LoginRequest) {
            LoginRequest request = (LoginRequest) source;
            synchronized (this) {
                if (request != login) {
                    return;
                }
                login = null;
                // Code 0 means success; on failure the old credentials stay unchanged.
                if (request.getCode() == 0) {
                    userId = request.userId;
                    sessionKey = request.sessionKey;
                    secret = request.secret;
                    connected = true;
                }
            }
            // Storage and listeners run outside the lock, so listeners can call back into the
            // synchronized getters.
            if (request.getCode() == 0) {
                persistSession();
                if (storage != null) {
                    storage.storePassword(loginPassword, remember);
                }
                notifyAuthListeners(4, 0);
                notifySessionListeners();
            } else if (request.getCode() != 2004) {
                notifyAuthListeners(6, request.getCode());
            }
        } else if (source == restore) {
            // Code 0 connects. Code 102 drops the credentials in memory and in storage, then sends
            // events 7 and 0. Any other code sends event 6 but keeps the credentials, leaving them
            // set while not connected.
            int code = source.getCode();
            synchronized (this) {
                restore = null;
                if (code == 0) {
                    connected = true;
                } else if (code == 102) {
                    userId = null;
                    sessionKey = null;
                    secret = null;
                }
            }
            if (code == 0) {
                // 3: the stored session is taken up; 4: connected (the controller then opens what a
                // launch by another application asked for)
                notifyAuthListeners(3, 0);
                notifyAuthListeners(4, 0);
            } else if (code == 102) {
                if (storage != null) {
                    storage.clear();
                }
                notifyAuthListeners(7, code);
                notifyAuthListeners(0, code);
            } else {
                notifyAuthListeners(6, code);
            }
        }
    }

    public final void onFailed(Request source) {
        // Failures take the same path; onLoaded tells success from failure only by getCode.
        onLoaded(source);
    }

    /** Takes the data FqlStreamLoader read: the user, his latest status and the users it refers to. */
    public final void updateSession(FacebookUser me, FeedPost myLatestStatus, Hashtable users) {
        // A null user or a null table keeps the old one, but latestPost is replaced every time,
        // even with null.
        synchronized (this) {
            if (me != null) {
                currentUser = me;
            }
            latestPost = myLatestStatus;
            if (users != null) {
                sessionParams = users;
            }
        }
        notifySessionListeners();
    }

    /** @return the latest status post of the user, or null */
    public final synchronized FeedPost getConnectedInfo() {
        return latestPost;
    }

    /** @return uid to FacebookUser for the users of the latest status */
    public final synchronized Hashtable getSessionParams() {
        return sessionParams;
    }

    /** Queues a reload of the user's data and latest status. */
    public final void sendPing(int priority) throws ApiException {
        // Called only for its throw when not logged in; the id itself is not used.
        getUserId();
        FqlStreamLoader request = new FqlStreamLoader(this);
        request.priority = priority;
        addRequest(request);
    }

    /**
     * Signs the parameters: md5 of the key=value pairs sorted by key, followed
     * by the secret, over the UTF-8 bytes.
     */
    public final String signParams(Hashtable params, String secret) {
        // sig is left out, so a table that already carries a signature gives the same result. For
        // keys v=1.0 and api_key=K with secret S, the hashed text is "api_key=Kv=1.0S". Every
        // value must be a String, or the cast fails.
        StringList keys = new StringList();
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (!key.equals("sig")) {
                keys.add(key);
            }
        }
        keys.sort();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < keys.items.size(); i++) {
            String key = keys.get(i);
            text.append(key).append('=').append((String) params.get(key));
        }
        text.append(secret);
        return md5(TextCodec.toBytes(text.toString()));
    }

    /** @return an address that logs the browser in with this session before it opens url */
    public final String buildAuthUrl(String url) {
        // Key and secret are read together under the lock so they come from the same session.
        String key, code;
        synchronized (this) {
            key = sessionKey;
            code = secret;
        }
        // Without a live session the url is returned as it was.
        if (!isConnected() || key == null || code == null) {
            return url;
        }
        int start = url.indexOf("://");
        int end = start < 0 ? -1 : url.indexOf('/', start + 3);
        String site = end < 0 ? url : url.substring(0, end);
        Hashtable params = new Hashtable();
        params.put("api_key", "YOUR_API_KEY");
        params.put("session_key", key);
        params.put("v", "1.0");
        params.put("next", TextCodec.toUtf8(url));
        // The signature covers the other four parameters; signParams would skip sig even if it
        // were already present.
        params.put("sig", signParams(params, code));
        // The form-encoded bytes are turned into a String with the platform's default charset.
        return site + "/login.php?" + new String(HttpTransport.formEncode(params));
    }

    // server time

    /** @return the server time now, in seconds */
    public final long getServerTime() {
        // Whole seconds; the milliseconds are truncated before the offset is added.
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }

    public final long getCurrentServerTime() {
        return getServerTime();
    }

    public final void setServerTime(long seconds) {
        // With a local clock of 990 s and seconds of 1000, the offset becomes 10, so getServerTime
        // runs 10 s ahead of the local clock.
        serverTimeOffset = seconds - System.currentTimeMillis() / 1000;
    }

    // listeners

    public final void addAuthListener(AuthListener listener) {
        addListener(listener);
    }

    /**
     * Adding a listener that is already present does nothing, so each listener hears each event
     * once.
     */
    public final void addListener(AuthListener listener) {
        synchronized (authListeners) {
            if (!authListeners.contains(listener)) {
                authListeners.addElement(listener);
            }
        }
    }

    public final void removeListener(AuthListener listener) {
        synchronized (authListeners) {
            authListeners.removeElement(listener);
        }
    }

    public final void addSessionListener(Refreshable listener) {
        synchronized (sessionListeners) {
            if (!sessionListeners.contains(listener)) {
                sessionListeners.addElement(listener);
            }
        }
    }

    public final void addStreamListener(TimedEventListener listener) {
        synchronized (streamListeners) {
            if (!streamListeners.contains(listener)) {
                streamListeners.addElement(listener);
            }
        }
    }

    /** Tells the stream listeners the number of unread notifications and the time of the latest. */
    public final void dispatchStreamEvent(int unreadCount, long latestTime) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without affecting this loop.
        Vector copy = copyOf(streamListeners);
        for (int i = 0; i < copy.size(); i++) {
            ((TimedEventListener) copy.elementAt(i)).onTimeEvent(unreadCount, latestTime);
        }
    }

    private void notifyAuthListeners(int event, int code) {
        Vector copy = copyOf(authListeners);
        for (int i = 0; i < copy.size(); i++) {
            ((AuthListener) copy.elementAt(i)).onAuthEvent(event, code);
        }
    }

    private void notifySessionListeners() {
        Vector copy = copyOf(sessionListeners);
        for (int i = 0; i < copy.size(); i++) {
            ((Refreshable) copy.elementAt(i)).onRefresh();
        }
    }

    private static Vector copyOf(Vector listeners) {
        Vector copy = new Vector();
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                copy.addElement(listeners.elementAt(i));
            }
        }
        return copy;
    }

    // MD5 (RFC 1321), as lowercase hex

    private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

    /**
     * Returns 32 lowercase hex characters. Any input length works, including zero bytes, which
     * still yields one padded block.
     */
    private static String md5(byte[] message) {
        int[] table = new int[64];
        for (int i = 0; i < 64; i++) {
            // Standard MD5 constants: the integer part of |sin(i + 1)| times 2^32, cast through
            // long so that values above the int range keep their low 32 bits.
            table[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
        // Leaves room for the message, the 0x80 byte and an 8-byte length. For example, 55 bytes
        // give (63 >>> 6) + 1 = 1 block, while 56 bytes give (64 >>> 6) + 1 = 2 blocks.
        int blocks = ((message.length + 8) >>> 6) + 1;
        byte[] padded = new byte[blocks << 6];
        System.arraycopy(message, 0, padded, 0, message.length);
        padded[message.length] = (byte) 0x80;
        // The message length in bits goes little-endian into the last 8 bytes of the padding.
        long bits = (long) message.length << 3;
        for (int i = 0; i < 8; i++) {
            padded[padded.length - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int a0 = 0x67452301, b0 = 0xefcdab89, c0 = 0x98badcfe, d0 = 0x10325476;
        int[] words = new int[16];
        for (int block = 0; block < blocks; block++) {
            for (int i = 0; i < 16; i++) {
                int offset = (block << 6) + (i << 2);
                // Each 4-byte group is read little-endian into one word.
                words[i] = (padded[offset] & 0xFF) | ((padded[offset + 1] & 0xFF) << 8)
                        | ((padded[offset + 2] & 0xFF) << 16) | ((padded[offset + 3] & 0xFF) << 24);
            }
            int a = a0, b = b0, c = c0, d = d0;
            for (int i = 0; i < 64; i++) {
                int f, g;
                // Each group of 16 steps uses its own mixing function and its own order of message
                // words.
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) & 15;
                }
                int sum = a + f + table[i] + words[g];
                // i >> 4 picks the round's row of four shifts and i & 3 picks within it; for
                // example, i = 17 gives SHIFTS[5] = 9.
                int shift = SHIFTS[((i >> 4) << 2) | (i & 3)];
                a = d;
                d = c;
                c = b;
                // Rotates sum left by shift bits and adds b.
                b = b + ((sum << shift) | (sum >>> (32 - shift)));
            }
            a0 += a;
            b0 += b;
            c0 += c;
            d0 += d;
        }
        StringBuffer hex = new StringBuffer(32);
        int[] state = { a0, b0, c0, d0 };
        // Outputs the bytes of a0 to d0, each little-endian, two hex digits per byte.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int value = (state[i] >>> (8 * j)) & 0xFF;
                hex.append(Character.forDigit(value >> 4, 16)).append(Character.forDigit(value & 15, 16));
            }
        }
        return hex.toString();
    }
}
