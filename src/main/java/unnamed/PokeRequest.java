package unnamed;

import java.util.Hashtable;

public final class PokeRequest extends ApiRequest {
    private String userId = "";

    public PokeRequest(ResultListener3 resultListener3, String string) {
        listener = resultListener3;
        userId = string;
    }

    public final void execute() {
        boolean bl = false;
        boolean bl2 = false;
        while (!bl2) {
            Hashtable hashtable = new Hashtable();
            hashtable.put("method", "facebook.pokes.poke");
            hashtable.put("uid", userId);
            ApiResponse apiResponse = new ApiResponse();
            errorCode = sendRequest(hashtable, apiResponse, 3);
            if (errorCode == 0
                    && apiResponse.getMethod().equalsIgnoreCase(
                            "pokes_poke_response")
                    && apiResponse.getBody().length() > 0) {
                errorCode = 1;
                try {
                    int n2 = Integer.parseInt(apiResponse.getBody());
                    if (n2 == 1) {
                        errorCode = 0;
                    }
                } catch (NumberFormatException numberFormatException) {
                }
            }
            // retry once after a short pause when the server reports 512
            if (!bl && errorCode == 512) {
                try {
                    Thread.sleep(2000L);
                } catch (Exception exception) {
                }
                bl = true;
                continue;
            }
            bl2 = true;
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
