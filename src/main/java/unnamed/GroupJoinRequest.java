/*
 * Sends a group-join call to the remote API, passing the confirm flag as "1" or "0". The result is
 * reported through errorCode and an optional listener.
 */
package unnamed;

import java.util.Hashtable;

public final class GroupJoinRequest extends ApiRequest {
    
    private String groupId = null;
    private boolean confirm = false;

    public GroupJoinRequest(String groupId, boolean confirm) {
        listener = null;
        this.groupId = groupId;
        this.confirm = confirm;
    }

    public void execute() {
        Hashtable ps = new Hashtable();
        ps.put("method", "facebook.groups.join");
        ps.put("gid", groupId);
        ps.put("confirm", confirm ? "1" : "0");
        ApiResponse res = new ApiResponse();
        errorCode = sendRequest(ps, res, 3);
        
        // A success from sendRequest becomes errorCode 1 when the reply is a join response whose
        // status is not "1".
        if (errorCode == 0) {
            if (res.getMethod().equalsIgnoreCase("groups_join_response") &&
                !res.getStatus().equalsIgnoreCase("1")) {
                errorCode = 1;
            }
        }
        if (listener != null) listener.onLoaded(this);
    }
}
