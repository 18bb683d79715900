package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CommentsRequest extends ApiRequest {
    private String postId = "";
    public Vector comments;
    public Hashtable userCache = new Hashtable();

    public CommentsRequest(ResultListener3 resultListener3, String string) {
        listener = resultListener3;
        postId = string;
    }

    public final void execute() {
        StringList stringList = new StringList();
        Hashtable hashtable = new Hashtable();
        hashtable.put("method", "facebook.stream.getComments");
        hashtable.put("post_id", postId);
        ApiResponse apiResponse = new ApiResponse();
        errorCode = sendRequest(hashtable, apiResponse, 3);
        if (errorCode == 0 && apiResponse.getMethod().equalsIgnoreCase("stream_getComments_response")) {
            comments = new Vector();
            for (int i2 = 0; i2 < apiResponse.getItemCount(); ++i2) {
                boolean bl;
                FeedStore feedStore;
                FacebookUser user;
                ChatMessage chatMessage;
                if ((chatMessage = (ChatMessage) ResponseFactory.getInstance().parseResponse(18, apiResponse.getItem(i2))) == null)
                    continue;
                if (chatMessage.getFrom() != null && !chatMessage.getFrom().equals("")) {
                    bl = false;
                    if ((feedStore = SessionHandler.getInstance().getHelper()) != null
                            && (user = feedStore.get(chatMessage.getFrom(), false)) != null) {
                        userCache.put(chatMessage.getFrom(), user);
                        bl = true;
                    }
                    if (!bl) {
                        stringList.add(chatMessage.getFrom());
                    }
                }
                comments.insertElementAt(chatMessage, 0);
            }
        }
        if (stringList.items.size() > 0) {
            loadUsers(stringList, userCache, false, false);
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
