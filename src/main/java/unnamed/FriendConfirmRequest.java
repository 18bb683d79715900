/*
 * Sends a friends-confirm API call that accepts or rejects one user id, then reports the outcome
 * through the listener's onLoaded. A reply counts as success only when sendRequest returns 0, the
 * reply method name matches and its value parses to the integer 1. On an accepted confirm, the
 * matching entry in the session helper's store is marked enabled while holding that store's
 * entries lock.
 */
package unnamed;

import java.util.Hashtable;

public final class FriendConfirmRequest extends ApiRequest {
    private String userId = "";
    private boolean confirm;

    public FriendConfirmRequest(String userId, boolean confirm) {
        // The listener starts as null, so the callback at the end of execute runs only if
        // something assigns a listener afterwards.
        this.listener = null;
        this.userId = userId;
        this.confirm = confirm;
    }

    public final void execute() {
        FriendStore store;
        Hashtable parameters = new Hashtable();
        parameters.put("method", "facebook.friends.confirm");
        parameters.put("uid", this.userId);
        parameters.put("confirm", this.confirm ? "1" : "0");
        ApiResponse response = new ApiResponse();
        this.errorCode = sendRequest(parameters, response, 3);
        if (this.errorCode == 0 && response.getMethodName().equalsIgnoreCase("friends_confirm_response") && response.getValue().length() > 0) {
            // errorCode is preset to 1 here, so any value other than an integer 1 (for example
            // "0", or text whose parse error the empty catch swallows) ends as failure.
            this.errorCode = 1;
            try {
                if (Integer.parseInt(response.getValue()) == 1) {
                    this.errorCode = 0;
                    // The store is touched only when confirming; a rejection leaves every entry
                    // unchanged.
                    if (this.confirm && (store = SessionHandler.getInstance().getHelper()) != null) {
                        synchronized (store.entries) {
                            DataHolder friend = (DataHolder) store.entries.get(this.userId);
                            if (friend != null) {
                                friend.enabled = true;
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        if (this.listener != null) {
            this.listener.onLoaded(this);
        }
    }
}
