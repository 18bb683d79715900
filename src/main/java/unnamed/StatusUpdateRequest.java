/*
 * Sends a status change and reports the result to the listener. Empty text clears the status
 * through users.setStatus. Any other text is published through stream.publish after UTF-8
 * encoding.
 */
package unnamed;

import java.util.Hashtable;

public final class StatusUpdateRequest extends ApiRequest {
    private String status = "";

    public StatusUpdateRequest(RequestStatusListener listener, String newStatus) {
        this.listener = listener;
        this.status = newStatus;
    }

    public final void execute() {
        Hashtable parameters = new Hashtable();
        if (this.status.length() == 0) {
            parameters.put("method", "facebook.users.setStatus");
            parameters.put("clear", "1");
        } else {
            parameters.put("method", "facebook.stream.publish");
            parameters.put("message", TextCodec.toUtf8(this.status));
        }
        ApiResponse response = new ApiResponse();
        this.errorCode = sendRequest(parameters, response, 3);
        // Only a users_setStatus_response reply is checked for the value "1"; any other reply name
        // keeps the code that sendRequest returned.
        if (this.errorCode == 0 && response.getMethodName().equalsIgnoreCase("users_setStatus_response") && !response.getValue().equalsIgnoreCase("1")) {
            this.errorCode = 1;
        }
        if (this.listener != null) {
            this.listener.onLoaded(this);
        }
    }
}
