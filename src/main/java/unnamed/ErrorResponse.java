/*
 * Sends a stream-publish call with empty message, links and attachment, stores the status in
 * errorCode, parses the reply only on status zero with the expected root, then notifies any
 * listener.
 */
package unnamed;

import java.util.Hashtable;

public final class ErrorResponse extends ApiRequest {
	public final void execute() {
		Hashtable params = new Hashtable();
		params.put("method", "facebook.stream.publish");
		params.put("message", "");
		params.put("action_links", "");
		params.put("attachment", "");
		ApiResponse response = new ApiResponse();
		int status = this.sendRequest(params, response, 3);
		this.errorCode = status;
		if(this.errorCode == 0 && response.getRootName().equalsIgnoreCase("stream_publish_response")) {
			response.parse();
		}

		if(this.listener != null) {
			this.listener.onLoaded(this);
		}

	}
}
