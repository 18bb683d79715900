/*
 * Sends a "facebook.photos.addComment" call with the photo id and the UTF-8 encoded comment body
 * through the inherited sendRequest, then always hands this request to the listener.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Add photo comment request handling
 */
public final class AddPhotoCommentRequest extends ApiRequest {
	private String photoId = "";
	private String commentBody = "";

	public AddPhotoCommentRequest(final RequestStatusListener iListener,
			final String iPhotoId, final String iComment) {
		super();
		listener = iListener;
		photoId = iPhotoId;
		commentBody = iComment;
	}

	public final void execute() {
		final String aMethodName = "facebook.photos.addComment";
		// set up parameters
		final Hashtable aPostParams = new Hashtable();
		aPostParams.put("method", aMethodName);
		aPostParams.put("pid", photoId);
		aPostParams.put("body", TextCodec.toUtf8(commentBody));

		final ApiResponse aResponse = new ApiResponse();

		errorCode = sendRequest(aPostParams, aResponse, 3);

		// errorCode becomes 1 only when the send returned 0, the root tag matches and the status
		// is "0"; otherwise the value from sendRequest stays.
		if ((errorCode == 0)
				&& (aResponse.getRootTag().equalsIgnoreCase("photos_addComment_response"))
				&& (aResponse.getStatus().equalsIgnoreCase("0"))) {
			// a reported status of "0" is stored as result code 1
			errorCode = 1;
		}

		if (listener != null) {
			listener.onLoaded(this);
		}

	}
}
