/*
 * Sends one friendship query, with the current user as uids1, and reads are_friends only from a
 * friends_areFriends_response; the listener, if set, is called whether or not the call succeeded.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Asks whether two users are friends; flag is "1" if they are.
 */
public final class AreFriendsRequest extends ApiRequest {
    /**
     * Stays "0" on an error, another response name or a missing element; otherwise it holds the
     * trimmed element text.
     */
    public String flag = "0";
    private String otherUid;
    private String myUid;

    public AreFriendsRequest(RequestStatusListener listener, String otherUid, String myUid) {
        this.listener = listener;
        this.otherUid = otherUid;
        this.myUid = myUid;
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.friends.areFriends");
        params.put("uids1", myUid);
        params.put("uids2", otherUid);
        ApiResponse response = new ApiResponse();
        errorCode = sendRequest(params, response, 3);
        if (errorCode == 0 && response.getName().equalsIgnoreCase("friends_areFriends_response")) {
            ApiResponse answer = response.findChild("are_friends");
            flag = answer == null ? "0" : answer.getText().trim();
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
