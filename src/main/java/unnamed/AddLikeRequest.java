/*
 * Sends a stream addLike call with the user id and post id, then reports the outcome to the
 * listener. execute() builds the parameter table, stores sendRequest's result in errorCode and,
 * when the reply has the expected method name, requires a response id of "1".
 */
package unnamed;

import java.util.Hashtable;

public final class AddLikeRequest extends ApiRequest
{
    private String uid;
    private String postId;
    private String responseId;
    
    public AddLikeRequest(final RequestStatusListener resultListener, final String uid, final String postId) {
        this.uid = "";
        this.postId = "";
        this.responseId = "";
        this.listener = resultListener;
        this.uid = uid;
        this.postId = postId;
    }
    
    public final void execute() {
        final Hashtable hashtable;
        (hashtable = new Hashtable()).put("method", "facebook.stream.addLike");
        hashtable.put("uid", this.uid);
        hashtable.put("post_id", this.postId);
        final ApiResponse apiResponse = new ApiResponse();
        super.errorCode = this.sendRequest(hashtable, apiResponse, 3);
        if (super.errorCode == 0 && apiResponse.getMethod().equalsIgnoreCase("stream_addLike_response")) {
            // Any other id, such as "0", turns a transport success into errorCode 1. A reply with
            // a different method name leaves errorCode at 0.
            if (!(this.responseId = apiResponse.getResponseId()).equalsIgnoreCase("1")) {
                super.errorCode = 1;
            }
        }
        // The listener is told on success and failure alike, and reads the outcome from errorCode.
        if (this.listener != null) {
            this.listener.onLoaded(this);
        }
    }
}
