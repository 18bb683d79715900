/*
 * Sends a pokes.poke call for one user and tells the listener when done. Success needs the method
 * to match and the body to parse to 1. A matching, non-empty body that does not parse to 1 gives
 * error code 1. Error 512 triggers one retry after a 2 second pause.
 */
package unnamed;

import java.util.Hashtable;

public final class PokeRequest extends ApiRequest {
    private String userId = "";

    public PokeRequest(RequestStatusListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }

    public final void execute() {
        boolean retried = false;
        boolean done = false;
        while (!done) {
            Hashtable hashtable = new Hashtable();
            hashtable.put("method", "facebook.pokes.poke");
            hashtable.put("uid", userId);
            ApiResponse apiResponse = new ApiResponse();
            errorCode = sendRequest(hashtable, apiResponse, 3);
            if (errorCode == 0
                    && apiResponse.getMethod().equalsIgnoreCase(
                            "pokes_poke_response")
                    && apiResponse.getBody().length() > 0) {
                // Preset to 1, so an unparsable or non-1 body ends as a failure.
                errorCode = 1;
                try {
                    int result = Integer.parseInt(apiResponse.getBody());
                    if (result == 1) {
                        errorCode = 0;
                    }
                } catch (NumberFormatException numberFormatException) {
                }
            }
            // retry once after a short pause when the server reports 512
            if (!retried && errorCode == 512) {
                try {
                    Thread.sleep(2000L);
                } catch (Exception exception) {
                }
                retried = true;
                continue;
            }
            done = true;
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
