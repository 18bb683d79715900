/*
 * Sends a friend-add API call for one user id, then reports the outcome once to the listener,
 * whether it succeeded or failed.
 */
package unnamed;

import java.util.Hashtable;

public final class AddFriendRequest extends ApiRequest
{
 private String userId = "";
 private String resultText = "";

 public AddFriendRequest(RequestStatusListener resultListener, String userId)
 {
  this.listener = resultListener;
  this.userId = userId;
 }

 public final void execute()
 {
  Hashtable params = new Hashtable();
  params.put("method", "facebook.friends.add");
  params.put("uid", userId);
  ApiResponse response = new ApiResponse();
  errorCode = sendRequest(params, response, 3);
  if (errorCode == 0 && response.getMethodName().equalsIgnoreCase("friends_add_response"))
  {
   resultText = response.getText();
   // A reply text of "0" is turned into error code 1, so a reply that did not add the friend still
   // counts as a failure.
   if (resultText.equalsIgnoreCase("0"))
    errorCode = 1;
  }
  if (listener != null)
  {
   listener.onLoaded(this);
  }
 }
}
