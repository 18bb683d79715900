/*
 * API request that posts a reply to a mailbox thread and reports the outcome to its listener.
 */
package unnamed;

import java.util.Hashtable;

public final class MailboxReplyRequest extends ApiRequest {
    private String threadId;
    private String body;

    public MailboxReplyRequest(RequestStatusListener listener, String threadId, String body) {
        super();
        this.threadId = "";
        this.body = "";
        super.listener = listener;
        this.threadId = threadId;
        this.body = body;
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.mailbox.reply");
        params.put("tid", this.threadId);
        params.put("body", TextCodec.toUtf8(this.body));
        ApiResponse response = new ApiResponse();
        super.errorCode = this.sendRequest(params, response, 3);
        // A successful call whose mailbox_reply_response is empty counts as error 1. The listener
        // gets onLoaded whether or not errorCode is zero.
        if(super.errorCode == 0 && response.getTag().equalsIgnoreCase("mailbox_reply_response") && response.getContent().length() == 0) {
            super.errorCode = 1;
        }

        if(super.listener == null) {
            return;
        }

        super.listener.onLoaded(this);
    }
}
