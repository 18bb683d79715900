/*
 * Fetches up to 50 mailbox threads in one API call and builds, for each thread, an InboxMessage
 * from its snippet, author, thread id and time. Each message's author is looked up in the
 * session's friend store. Authors missing from the store are collected and loaded in one extra
 * lookup, whose results replace the placeholder users. Unless the load was cancelled, the thread
 * list goes out through onItem in a ResponseBatch. The listener is told once at the end in every
 * case.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the mailbox threads, newest first, each with its latest message and
 * that message's author, and hands them to the ResultHandler in one
 * ResponseBatch.
 */
public final class InboxLoader extends NotifyingItem {
    private boolean useCache;

    public InboxLoader(ResultHandler handler, boolean useCache) {
        this.listener = handler;
        this.useCache = useCache;
        init();
    }

    public final void execute() {
        onRefresh();
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.getThreads");
        params.put("start", "0");
        params.put("limit", "50");
        ApiResponse response = new PackedResource();
        // The last argument is 0 when useCache is set and 1 otherwise, so the request may be
        // answered from the cache only when asked to.
        errorCode = sendRequest(params, response, useCache ? 0 : 1);
        setProgress(80);
        if (errorCode == 0 && response.getName().equalsIgnoreCase("mailbox_getThreads_response")) {
            Vector threads = new Vector();
            StringList authors = new StringList();
            FriendStore store = SessionHandler.getInstance().getHelper();
            for (int i = 0; i < response.getChildCount() && !cancelled; i++) {
                ThreadSummary thread = (ThreadSummary) ResponseFactory.getInstance().parseResponse(14, response.getChild(i));
                if (thread == null) {
                    continue;
                }
                Hashtable values = new Hashtable();
                String author = (String) thread.values.get("snippet_author");
                // An empty or missing snippet author falls back to the thread's most recent
                // author. When both are missing, the message gets an empty author.
                if (author == null || author.length() == 0) {
                    author = thread.getRecentAuthor();
                }
                values.put("author", author == null ? "" : author);
                values.put("tid", thread.getThreadId());
                values.put("time_sent", (String) thread.values.get("time"));
                Object snippet = thread.values.get("snippet");
                values.put("body", snippet == null ? "" : snippet);
                InboxMessage latest = new InboxMessage(values);
                latest.sender = store == null ? null : store.get(latest.getAuthor(), false);
                if (latest.sender == null) {
                    Hashtable user = new Hashtable();
                    user.put("uid", latest.getAuthor());
                    // A placeholder user holding only the uid keeps sender non-null until the
                    // batch lookup below fills it in. Empty authors are never looked up.
                    latest.sender = new FacebookUser(user, null);
                    if (latest.getAuthor().length() > 0) {
                        authors.add(latest.getAuthor());
                    }
                }
                thread.lastAuthor = latest;
                threads.addElement(thread);
            }
            if (authors.items.size() > 0) {
                Hashtable users = new Hashtable();
                loadUsers(authors, users, useCache, false);
                for (int i = 0; i < threads.size(); i++) {
                    InboxMessage latest = ((ThreadSummary) threads.elementAt(i)).lastAuthor;
                    FacebookUser user = (FacebookUser) users.get(latest.getAuthor());
                    if (user != null) {
                        latest.sender = user;
                    }
                }
            }
            // Cancellation stops the thread loop early and reports error 2004 instead of
            // delivering a partial batch.
            if (cancelled) {
                errorCode = 2004;
            } else {
                ResponseBatch batch = new ResponseBatch();
                batch.items = threads;
                onItem(batch);
            }
        }
        setProgress(100);
        // The listener is also called after a failed request or a cancellation; errorCode tells
        // these cases apart.
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
