/*
 * Posts text to a wall through the API with sendRequest, then reports back to the listener. It
 * follows the same result rules as the mailbox request: a code of 0 from sendRequest is kept only
 * if the typed response's value parses to the integer 1.
 */
package unnamed;

import java.util.Hashtable;

public final class WallPostRequest extends ApiRequest
{
    private String to;
    private String body;

    public WallPostRequest(final RequestStatusListener listener, final String to, final String body)
    {
        this.to = "";
        this.body = "";
        super.listener = listener;
        this.to = to;
        this.body = body;
    }

    public final void execute()
    {
    	Hashtable<String,String> postParameters = new Hashtable<String, String>();
    	postParameters.put("method", "facebook.wall.post");
    	postParameters.put("to", this.to);
    	// The body is converted with TextCodec.toUtf8 before sending; the target id is sent
    	// unchanged.
    	postParameters.put("body", TextCodec.toUtf8(this.body));
    	
        final ApiResponse apiResponse = new ApiResponse();
        super.errorCode = this.sendRequest(postParameters, apiResponse, 3);
        // A transport success with a different response type or an empty value leaves errorCode at
        // 0.
        if (super.errorCode == 0 && apiResponse.getType().equalsIgnoreCase("wall_post_response") && apiResponse.getValue().length() > 0)
        {
            // Assumes failure until the value parses to exactly 1; a non-numeric value keeps the
            // code at 1.
            super.errorCode = 1;
            try
            {
            	if(Integer.parseInt(apiResponse.getValue()) == 1)
            		super.errorCode = 0;
            }
            catch(NumberFormatException nfe)
            {}
        }
        // Called for every outcome, so the listener decides success from the code.
        if (super.listener != null)
        {
            super.listener.onLoaded(this);
        }
    }
}
