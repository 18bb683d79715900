/*
 * Asks the API to hide pokes from one user. errorCode ends up 0 only when sendRequest succeeds and
 * the response text is absent or parses as 1.
 */
package unnamed;

import java.util.Hashtable;

public final class PokeHideRequest extends ApiRequest {
	
	// The user whose poke is hidden
	private String uid = "";
	
	
	public PokeHideRequest(String user) {
		listener = null;
		uid = user;
	}
	
	
	public final void execute() {

		Hashtable data = new Hashtable();
		
		data.put("method"	,	"facebook.pokes.hide");
		data.put("uid"		,	this.uid);
		ApiResponse response = new ApiResponse();
		errorCode = sendRequest(data, response, 3);
				
		// Check for success
		if (errorCode == 0 && response.getTag().equalsIgnoreCase("pokes_hide_response") && response.getText().length() != 0) {
			// Preset to failure so that non-numeric text or any result other than 1 is reported as
			// an error.
			errorCode = 1;
			try {
				int result = Integer.parseInt(response.getText());
				if (result == 1)
					errorCode = 0;
			} catch (NumberFormatException e) {}
		}

		if (listener != null) {
			listener.onLoaded(this);
		}
	}

}
