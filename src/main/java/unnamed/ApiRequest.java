package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Base of the calls to the REST server. A request is queued in the
 * SessionHandler, runs execute() in a worker thread and reports to its
 * listener. The status code is 0 on success, the error_code of an
 * error_response, or 2001 (bad answer), 2002 (no answer), 2003 (no session),
 * 2004 (cancelled).
 */
public abstract class ApiRequest implements Request {
    public RequestStatusListener listener;
    public int errorCode = 0;
    public int priority = 50;
    public ActionCallback filter;
    public volatile boolean cancelled = false;
    public boolean fromCache = false;
    public HttpTransport transport;
    public long startTime = -1L;
    public byte[] responseData;
    public int progress = 0;
    public int stage = 0;
    private ResultListener dispatcher;
    private boolean reportsProgress = false;
    private String requestKey = "";
    private String stepKey = "";

    private static long lastCallId = 0;

    /** Runs the request; called by the worker thread. */
    public abstract void execute();

    /**
     * Closing the transport makes a blocked send or receive return, and sendRequest then reports
     * 2004. The field is read once because the worker thread replaces it.
     */
    public void cancel() {
        cancelled = true;
        HttpTransport current = transport;
        if (current != null) {
            current.close();
        }
    }

    /** Drops the request before it started. */
    public final void drop() {
        // For requests that never ran: the listener hears of it only through onFailed, with code
        // 2004.
        errorCode = 2004;
        if (listener != null) {
            listener.onFailed(this);
        }
    }

    public final int getCode() {
        return errorCode;
    }

    /** @return the server time of the last answer in seconds, -1 if none */
    public final long getTimestamp() {
        return startTime;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setFilter(ActionCallback filter) {
        this.filter = filter;
    }

    /** @return true if this request, queued or running, holds back the other one */
    public final boolean matches(boolean running, Request other) {
        // Without a filter, a request never holds back another.
        return filter != null && filter.onResult(running, other);
    }

    public final void setDispatcher(ResultListener dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final ResultListener getDispatcher() {
        return dispatcher;
    }

    public final boolean isCacheUsed() {
        return fromCache;
    }

    // progress reports reach the dispatcher's listeners once enabled here
    protected final void init() {
        // start, launch and initRequest all only do this. Before it, setProgress stores the
        // percent but tells no one.
        reportsProgress = true;
    }

    protected final void start() {
        init();
    }

    protected final void launch() {
        init();
    }

    protected final void initRequest() {
        init();
    }

    protected final void beginRequest() {
        fromCache = false;
        setProgress(0);
    }

    public final void setProgress(int percent) {
        progress = percent;
        ResultListener target = dispatcher;
        if (reportsProgress && target != null) {
            target.onResult(percent, this);
        }
    }

    protected final void reportProgress(int percent) {
        setProgress(percent);
    }

    public final void notifyProgress(int percent) {
        setProgress(percent);
    }

    /** 1: the request runs, 2: its progress is shown */
    public final void setStage(int stage) {
        this.stage = stage;
        // Sends the current progress again so the dispatcher sees the new stage.
        setProgress(progress);
    }

    /** Names the cached answers of this request (with the class name). */
    protected final void setCacheKey(String key) {
        requestKey = key == null ? "" : key;
    }

    /** Names the step that follows; a request making several calls caches each under its step. */
    protected final void setStatusText(String step) {
        stepKey = step == null ? "" : step;
    }

    protected final void setStatus(String step) {
        setStatusText(step);
    }

    protected final void beginStep(String step) {
        setStatusText(step);
    }

    protected final void endStep(String step) {
        setStatusText(step);
    }

    private String cacheKey() {
        // For example, key "7" and an empty step give "<class name>_7_".
        return getClass().getName() + "_" + requestKey + "_" + stepKey;
    }

    /** @return the cached answer, or null if there is none or it expired */
    protected final PackedResource loadCached() {
        PackedResource resource = new PackedResource();
        if (FileCache.getInstance().loadInto(cacheKey(), resource)) {
            return resource;
        }
        return null;
    }

    protected final PackedResource loadFromCache() {
        return loadCached();
    }

    /** Stores the answer in the cache. */
    protected final void deliver(ApiResponse root) {
        if (root == null) {
            return;
        }
        PackedResource resource;
        if (root instanceof PackedResource) {
            resource = (PackedResource) root;
        } else {
            resource = new PackedResource();
            resource.copyFrom(root);
        }
        // Saved asynchronously. A node that is not a PackedResource is first copied into one.
        FileCache.getInstance().saveAsync(cacheKey(), resource);
    }

    /**
     * Adds api_key, session_key, call_id, v and sig to the parameters.
     *
     * @return the address of the REST server
     * @throws ApiException if there is no session
     */
    public static String buildQuery(Hashtable params) throws ApiException {
        SessionHandler session = SessionHandler.getInstance();
        if (session == null) {
            throw new ApiException("No session");
        }
        String sessionKey = session.getSessionKey();
        String secret = session.getSecret();
        // The old signature is removed so it is not part of the signed set when a request is sent
        // again.
        params.remove("sig");
        params.put("api_key", "YOUR_API_KEY");
        params.put("session_key", sessionKey);
        params.put("call_id", nextCallId());
        params.put("v", "1.0");
        // Added last, so the signature covers every other parameter, including call_id.
        params.put("sig", session.signParams(params, secret));
        return FacebookSettings.getInstance().getRestServerUrl();
    }

    /**
     * Ids strictly increase even within one millisecond or if the clock goes back. With a last id
     * of 1000 and a clock of 1000, the next id is 1001.
     */
    private static synchronized String nextCallId() {
        long id = System.currentTimeMillis();
        if (id <= lastCallId) {
            id = lastCallId + 1;
        }
        lastCallId = id;
        return Long.toString(id);
    }

    protected final int sendRequest(Hashtable params, ApiResponse out, int opts) {
        return sendRequest(params, out, opts, true);
    }

    /**
     * Calls the server and parses its answer into out.
     *
     * @param opts 1: do not answer from the cache, 2: do not store the answer in the cache
     * @param parse false to keep the raw answer in responseData only
     * @return the status code
     */
    protected final int sendRequest(Hashtable params, ApiResponse out, int opts, boolean parse) {
        // Cleared first so a failed or cancelled call leaves no answer from an earlier call.
        responseData = null;
        startTime = -1L;
        fromCache = false;
        if (cancelled) {
            return 2004;
        }
        // Raw calls (parse false) never read the cache.
        if (parse && (opts & 1) == 0) {
            PackedResource cached = loadCached();
            if (cached != null) {
                if (out instanceof PackedResource) {
                    ((PackedResource) out).copyFrom(cached);
                } else {
                    copyTree(cached, out);
                }
                fromCache = true;
                return 0;
            }
        }
        String url;
        try {
            url = buildQuery(params);
        } catch (ApiException e) {
            return 2003;
        }
        byte[] body = null;
        HttpConnection connection = null;
        try {
            // Any exception while connecting or transferring leaves body null and ends as 2002.
            // The connection is always closed.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            transport = new HttpTransport(connection);
            if (!cancelled && transport.send(params, true)) {
                body = transport.receive();
            }
            if (transport.date > 0) {
                // The transport date is in milliseconds; startTime holds seconds.
                startTime = transport.date / 1000;
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
        // A cancel wins over an answer that already arrived.
        if (cancelled) {
            return 2004;
        }
        if (body == null) {
            return 2002;
        }
        if (!parse) {
            // Only the first 200 bytes are checked for an error_response. An error answer is
            // parsed below to get its code.
            String head = new String(body, 0, Math.min(body.length, 200));
            if (head.indexOf("<error_response") < 0) {
                responseData = body;
                return 0;
            }
        }
        int code = parseBody(body, out);
        // The answer is stored only on success, when parsed, and when bit 2 of opts is clear.
        if (code == 0 && parse && (opts & 2) == 0) {
            deliver(out);
        }
        return code;
    }

    /**
     * Parses an answer into out.
     *
     * @return 0, the error_code of an error_response, or 2001 if it cannot be read
     */
    protected final int parseBody(byte[] body, ApiResponse out) {
        ApiResponse root;
        try {
            // Any failure while reading, errors included, becomes 2001.
            root = new ResponseParser().parse(new ByteArrayInputStream(body), 100, null);
        } catch (Throwable e) {
            return 2001;
        }
        if (cancelled) {
            return 2004;
        }
        if (out != null) {
            // out also receives the tree of an error_response.
            out.copyFrom(root);
        }
        if (root.getName().equalsIgnoreCase("error_response")) {
            ApiResponse code = root.findChild("error_code");
            try {
                return Integer.parseInt(code.getText().trim());
            } catch (Exception e) {
                // 2000 when error_code is missing or not a number.
                return 2000;
            }
        }
        return 0;
    }

    private static void copyTree(ApiResponse from, ApiResponse to) {
        // Goes through the getters, so a null tag or text becomes "". Attributes are shared, not
        // copied.
        to.tag = from.getName();
        to.text = from.getTitle();
        to.attributes = from.getProperties();
        for (int i = 0; i < from.getChildCount(); i++) {
            ApiResponse child = from.getChild(i);
            if (child != null) {
                ApiResponse copy = new ApiResponse(null, to);
                copyTree(child, copy);
                to.addChild(copy);
            }
        }
    }

    /**
     * Finds the users of the given ids: in the friend store when it is synced,
     * else with facebook.users.getInfo.
     *
     * @param out receives uid to FacebookUser
     * @return the status code
     */
    protected final int loadUsers(StringList uids, Hashtable out, boolean useCache, boolean synced) {
        FriendStore store = SessionHandler.getInstance().getHelper();
        StringList missing = new StringList();
        for (int i = 0; i < uids.items.size(); i++) {
            String uid = uids.get(i);
            FacebookUser user = null;
            if (synced && store != null) {
                user = store.get(uid, false);
            }
            if (user != null) {
                out.put(uid, user);
            } else if (!missing.items.contains(uid)) {
                missing.add(uid);
            }
        }
        if (missing.items.size() == 0) {
            return 0;
        }
        // Sorting makes the same set of uids give the same list, so the same cache step and the
        // same answer.
        missing.sort();
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < missing.items.size(); i++) {
            if (i > 0) {
                list.append(',');
            }
            list.append(missing.get(i));
        }
        Hashtable params = new Hashtable();
        params.put("method", "facebook.users.getInfo");
        params.put("uids", list.toString());
        params.put("fields", "uid,name,pic_square");
        String step = stepKey;
        // The step is named after the hash of the list. The caller's step is restored afterwards
        // so its own cache keys are unchanged.
        stepKey = "users" + Integer.toHexString(list.toString().hashCode());
        ApiResponse response = new PackedResource();
        // Without the cache, opts 3 neither reads nor stores the answer.
        int code = sendRequest(params, response, useCache ? 0 : 3);
        stepKey = step;
        if (code == 0 && response.getName().equalsIgnoreCase("users_getInfo_response")) {
            for (int i = 0; i < response.getChildCount(); i++) {
                FacebookUser user = (FacebookUser) ResponseFactory.getInstance().parseResponse(1, response.getChild(i));
                if (user != null && user.getUid().length() > 0) {
                    out.put(user.getUid(), user);
                }
            }
        }
        // Users found in the store stay in out even when the server call fails.
        return code;
    }

    protected final int lookupUsers(StringList uids, Hashtable out, boolean useCache, boolean synced) {
        return loadUsers(uids, out, useCache, synced);
    }

    protected final int resolveUsers(StringList uids, Hashtable out, boolean useCache, boolean synced) {
        return loadUsers(uids, out, useCache, synced);
    }

    protected final int resolveAll(StringList uids, Hashtable out, boolean useCache, boolean synced) {
        return loadUsers(uids, out, useCache, synced);
    }

    /**
     * Collects the user ids the items refer to: the user of a status, the
     * actor and target of a post, the authors of comments and likes.
     *
     * @param ids receives id to id
     */
    protected final void collectIds(Hashtable items, Hashtable ids) {
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            Object item = e.nextElement();
            if (item instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) item;
                addId(ids, feedItem.getUid());
                addAuthors(ids, feedItem.comments, feedItem.likes);
            } else if (item instanceof FeedPost) {
                FeedPost post = (FeedPost) item;
                addId(ids, post.getAuthorId());
                addId(ids, post.getTargetId());
                addAuthors(ids, post.comments, post.likes);
            }
        }
    }

    private static void addAuthors(Hashtable ids, Vector comments, Vector likes) {
        for (int i = 0; comments != null && i < comments.size(); i++) {
            Object comment = comments.elementAt(i);
            if (comment instanceof StreamComment) {
                addId(ids, ((StreamComment) comment).getFrom());
            }
        }
        for (int i = 0; likes != null && i < likes.size(); i++) {
            Object like = likes.elementAt(i);
            if (like instanceof LikeEntry) {
                addId(ids, ((LikeEntry) like).getUid());
            }
        }
    }

    private static void addId(Hashtable ids, String id) {
        if (id != null && id.length() > 0) {
            // The Hashtable is used as a set: each id maps to itself. Null and empty ids are
            // skipped.
            ids.put(id, id);
        }
    }
}
