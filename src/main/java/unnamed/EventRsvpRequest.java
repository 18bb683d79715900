/*
 * Sends an event RSVP call to the remote API and reports the result through errorCode and an
 * optional listener. Before anything is sent, the int status is mapped to the word the API
 * expects.
 */
package unnamed;

import java.util.Hashtable;

public final class EventRsvpRequest extends ApiRequest {
    
    private int rsvpStatus = -1;
    private String eventId = null;

    public EventRsvpRequest(String eventId, int status) {
        listener = null;
        this.eventId = eventId;
        this.rsvpStatus = status;
    }

    public void execute() {
        errorCode = 1;
        
        Hashtable ps = new Hashtable();
        ps.put("method", "facebook.events.rsvp");
        ps.put("eid", eventId);
        
        // Statuses 0, 1 and 2 map to attending, unsure and declined. Any other value, e.g. 7, sets
        // errorCode to 2000 and no request is sent.
        switch (rsvpStatus) {
            case 0:
                ps.put("rsvp_status", "attending");
                break;
            case 1:
                ps.put("rsvp_status", "unsure");
                break;
            case 2:
                ps.put("rsvp_status", "declined");
                break;
            default:
                // unknown RSVP status
                errorCode = 2000;
        }

        if (errorCode != 2000) {
            ApiResponse res = new ApiResponse();
            errorCode = sendRequest(ps, res, 3);
            
            // A success (0) from sendRequest is turned into 1 when the reply is an RSVP response
            // whose status is not "1".
            if (errorCode == 0) {
                if (res.getMethod().equalsIgnoreCase("events_rsvp_response") &&
                    !res.getStatus().equalsIgnoreCase("1")) {
                    errorCode = 1;
                }
            }
        }
        // The listener is called on every path, including the 2000 case. The constructor leaves it
        // null.
        if (listener != null) listener.onLoaded(this);
    }
}
