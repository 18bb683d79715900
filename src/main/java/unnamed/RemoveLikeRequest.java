/*
 * Sends a facebook.stream.removeLike call for one user and post, then notifies the listener
 * whatever the outcome.
 */
package unnamed;

import java.util.Hashtable;

public final class RemoveLikeRequest extends ApiRequest {

  private String userId = "";
  private String postId = "";
  private String resultCode = "";

  public RemoveLikeRequest(RequestStatusListener listener, String userId, String postId) {
    super();
    this.listener = listener;
    this.userId = userId;
    this.postId = postId;
  }

  public final void execute() {
    Hashtable params = new Hashtable();
    params.put("method", "facebook.stream.removeLike");
    params.put("uid", userId);
    params.put("post_id", postId);

    ApiResponse response = new ApiResponse();
    errorCode = sendRequest(params, response, (3));

    // A transport error keeps its code. A matching response whose body isn't "1" sets errorCode to
    // 1, while a response of another type leaves it at 0.
    if (errorCode == 0) {
      if (response.getType()
          .equalsIgnoreCase(
          "stream_removeLike_response")) {
        resultCode = response.getBody();
        if (!resultCode
            .equalsIgnoreCase("1")) {
          errorCode = 1;
        }
      }
    }
    if (listener != null) {
      listener.onLoaded(this);
    }
  }
}
