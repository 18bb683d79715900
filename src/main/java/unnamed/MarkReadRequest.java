/*
 * Asks the API, through sendRequest, to mark a mailbox thread as read, then reports back to the
 * listener.
 */
package unnamed;

import java.util.Hashtable;

public final class MarkReadRequest extends ApiRequest
{
    private String threadId;

    public MarkReadRequest(final RequestStatusListener listener, final String threadId)
    {
        this.threadId = "";
        super.listener = listener;
        this.threadId = threadId;
    }

    public final void execute()
    {
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("method", "facebook.mailbox.markRead");
        hashtable.put("tid", this.threadId);
        final ApiResponse apiResponse = new ApiResponse();
        // errorCode starts as sendRequest's result, and the response is checked only when that is
        // 0.
        super.errorCode = this.sendRequest(hashtable, apiResponse, 3);
        if (super.errorCode == 0 && apiResponse.getType().equalsIgnoreCase("mailbox_markRead_response") && apiResponse.getValue().length() > 0)
        {
            // A response of the expected type counts as success only when its value parses to the
            // integer 1; anything else leaves the code at 1.
            super.errorCode = 1;
            try
            {
                if (Integer.parseInt(apiResponse.getValue()) == 1)
                {
                    super.errorCode = 0;
                }
            }
            catch (NumberFormatException ex)
            {
            }
        }
        // The listener is notified on success and on failure alike, through onLoaded, so it must
        // check the code itself.
        if (super.listener != null)
        {
            super.listener.onLoaded(this);
        }
    }
}
