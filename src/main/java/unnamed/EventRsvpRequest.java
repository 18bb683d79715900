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
        resultCode = 1;
        
        Hashtable ps = new Hashtable();
        ps.put("method", "facebook.events.rsvp");
        ps.put("eid", eventId);
        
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
                resultCode = 2000;
        }

        if (resultCode != 2000) {
            ApiResponse res = new ApiResponse();
            resultCode = send(ps, res, 3);
            
            if (resultCode == 0) {
                if (res.getMethod().equalsIgnoreCase("events_rsvp_response") &&
                    !res.getStatus().equalsIgnoreCase("1")) {
                    resultCode = 1;
                }
            }
        }
        if (listener != null) listener.onRequestFinished(this);
    }
}
