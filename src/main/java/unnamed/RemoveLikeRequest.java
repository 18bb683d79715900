package unnamed;

import java.util.Hashtable;

public final class RemoveLikeRequest extends ApiRequest {

  private String userId = "";
  private String postId = "";
  private String resultCode = "";

  public RemoveLikeRequest(ResultListener3 listener, String userId, String postId) {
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
    status = sendRequest(params, response, (3));

    if (status == 0) {
      if (response.getType()
          .equalsIgnoreCase(
          "stream_removeLike_response")) {
        resultCode = response.getBody();
        if (resultCode
            .equalsIgnoreCase("0")) {
          status = Integer.parseInt(resultCode);
        }
      }
    }
    if (listener != null) {
      listener.onLoaded(this);
    }
  }
}
