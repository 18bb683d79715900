package unnamed;

import java.util.Hashtable;

/**
* A request to add comment to a post
*/
public final class AddCommentRequest extends ApiRequest {

	public String result = "";
	private String uid = "";
	private String postId = "";

	private String comment = "";

	/**
	* Initialize the request with all properties required
	* @param listener
	* @param uid the Facebook ID of the current user
	* @param postId the Facebook ID of the post
	* @param comment the comment itself
	*/
	public AddCommentRequest(RequestStatusListener listener, String uid, String postId, String comment) {
		this.listener = listener;
		this.uid = uid;
		this.postId = postId;
		this.comment = comment;
	}

	public final void execute() {
		Hashtable hashtable = new Hashtable();
		// Parameters go out as a table. The comment text is converted to UTF-8 first.
		hashtable.put("method", "facebook.stream.addComment"); //No I18N

		hashtable.put("uid", uid); //uid
		hashtable.put("post_id", postId); //post_id
		hashtable.put("comment", TextCodec.toUtf8(comment)); //comment

		ApiResponse resp = new ApiResponse();
		errorCode = sendRequest(hashtable, resp, 3);

		if(errorCode == 0) {
			if(resp.getRootName().equalsIgnoreCase("stream_addComment_response")) {
				result = resp.getValue();
				// A result of "0" means the server added nothing. Any other result is kept, and
				// CommentScreen passes it on to requestComments.
				if(result.equalsIgnoreCase("0")) {//no comment was added
					errorCode = 1;
				}
			}
		}

		// The listener is told in every case, including errors; it checks getCode.
		if(listener != null) {
			listener.onLoaded(this);
		}
	}
}
