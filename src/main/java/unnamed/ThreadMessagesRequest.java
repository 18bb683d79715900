/*
 * Asks facebook.mailbox.getThread for up to 50 messages of one thread from a start offset, parses
 * each child into an InboxMessage and stores them in messages. Senders come from the session's
 * FriendStore when it has them; any other author gets a placeholder FacebookUser holding only the
 * uid, and the non-empty ones are fetched together in one loadUsers call. The listener's onLoaded
 * is called whether or not the request succeeded, with errorCode set.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads up to 50 messages of a mailbox thread (the server answers them
 * oldest first), kept newest first, with their authors.
 */
public final class ThreadMessagesRequest extends ApiRequest {
    /** the thread id */
    public String name;
    public Vector messages;
    private int offset;

    /**
     * @param threadId the thread
     * @param offset the first message to read, counted from the oldest
     */
    public ThreadMessagesRequest(RequestStatusListener listener, String threadId, int offset) {
        this.listener = listener;
        this.name = threadId;
        // A negative offset is read as 0.
        this.offset = Math.max(0, offset);
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.getThread");
        params.put("tid", name);
        params.put("start", Integer.toString(offset));
        params.put("limit", "50");
        ApiResponse response = new ApiResponse();
        errorCode = sendRequest(params, response, 3);
        // On an error or an unexpected root element, messages keeps its old value; the listener
        // still gets onLoaded.
        if (errorCode == 0 && response.getName().equalsIgnoreCase("mailbox_getThread_response")) {
            Vector result = new Vector();
            StringList authors = new StringList();
            FriendStore store = SessionHandler.getInstance().getHelper();
            for (int i = 0; i < response.getChildCount(); i++) {
                InboxMessage message = (InboxMessage) ResponseFactory.getInstance().parseResponse(15, response.getChild(i));
                // Children that do not parse into a message are skipped.
                if (message == null) {
                    continue;
                }
                String author = message.getAuthor();
                message.sender = store == null ? null : store.get(author, false);
                if (message.sender == null) {
                    Hashtable values = new Hashtable();
                    values.put("uid", author);
                    message.sender = new FacebookUser(values, null);
                    // An empty author keeps its placeholder and is not fetched.
                    if (author.length() > 0) {
                        authors.add(author);
                    }
                }
                // Inserting at the front reverses the server order: children A, B, C end up as C,
                // B, A.
                result.insertElementAt(message, 0);
            }
            if (authors.items.size() > 0) {
                Hashtable users = new Hashtable();
                // One batch load for all unknown authors; any not returned keep their placeholder.
                loadUsers(authors, users, false, false);
                for (int i = 0; i < result.size(); i++) {
                    InboxMessage message = (InboxMessage) result.elementAt(i);
                    FacebookUser user = (FacebookUser) users.get(message.getAuthor());
                    if (user != null) {
                        message.sender = user;
                    }
                }
            }
            // messages is set only once fully built, so it never holds a partial list.
            messages = result;
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
