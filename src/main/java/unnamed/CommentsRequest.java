/*
 * Fetches the comments of one post. execute sends a stream.getComments call and parses each
 * response item into a StreamComment, keeping the comments in reverse arrival order. Authors
 * already in the session's friend store go into userCache. The other authors are collected and
 * loaded through loadUsers into the same table. The listener is notified at the end whatever the
 * error code; on failure, comments stays null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CommentsRequest extends ApiRequest {
    private String postId = "";
    public Vector comments;
    public Hashtable userCache = new Hashtable();

    public CommentsRequest(RequestStatusListener listener, String postId) {
        this.listener = listener;
        this.postId = postId;
    }

    public final void execute() {
        StringList missing = new StringList();
        Hashtable hashtable = new Hashtable();
        hashtable.put("method", "facebook.stream.getComments");
        hashtable.put("post_id", postId);
        ApiResponse apiResponse = new ApiResponse();
        errorCode = sendRequest(hashtable, apiResponse, 3);
        if (errorCode == 0 && apiResponse.getMethod().equalsIgnoreCase("stream_getComments_response")) {
            comments = new Vector();
            for (int i = 0; i < apiResponse.getItemCount(); ++i) {
                boolean known;
                FriendStore feedStore;
                FacebookUser user;
                StreamComment chatMessage;
                // Items that do not parse are skipped.
                if ((chatMessage = (StreamComment) ResponseFactory.getInstance().parseResponse(18, apiResponse.getItem(i))) == null)
                    continue;
                // A comment with no sender, or an empty one, is still kept, but no user lookup is
                // done for it.
                if (chatMessage.getFrom() != null && !chatMessage.getFrom().equals("")) {
                    known = false;
                    if ((feedStore = SessionHandler.getInstance().getHelper()) != null
                            && (user = feedStore.get(chatMessage.getFrom(), false)) != null) {
                        userCache.put(chatMessage.getFrom(), user);
                        known = true;
                    }
                    if (!known) {
                        missing.add(chatMessage.getFrom());
                    }
                }
                // Inserting at index 0 reverses the order, so the last item in the response ends
                // up first.
                comments.insertElementAt(chatMessage, 0);
            }
        }
        // Authors are only collected after a successful response, so a failed request loads no
        // users.
        if (missing.items.size() > 0) {
            loadUsers(missing, userCache, false, false);
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
