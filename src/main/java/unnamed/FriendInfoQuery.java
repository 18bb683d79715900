package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the name, picture and current status of users; the statuses also go
 * to the friend store.
 */
public final class FriendInfoQuery extends ApiRequest {
    private Vector uids;
    /**
     * Not cleared by execute, so running the query again adds to and overwrites the earlier
     * results.
     */
    private Hashtable results = new Hashtable();

    /**
     * @param listener may be null when the query is run with fetch()
     * @param uids the user ids
     */
    public FriendInfoQuery(RequestStatusListener listener, Vector uids) {
        this.listener = listener;
        this.uids = uids;
    }

    /** Runs the query in the calling thread. */
    public final void fetch() {
        execute();
    }

    public final void execute() {
        // Ids are joined with commas; an empty vector sends an empty uids value.
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < uids.size(); i++) {
            if (i > 0) {
                list.append(',');
            }
            list.append((String) uids.elementAt(i));
        }
        Hashtable params = new Hashtable();
        params.put("method", "facebook.users.getInfo");
        params.put("uids", list.toString());
        params.put("fields", "uid,name,pic_square,status");
        ApiResponse response = new ApiResponse();
        errorCode = sendRequest(params, response, 3);
        // Results are filled only when there was no error and the reply has the expected root;
        // otherwise they are left as they were.
        if (errorCode == 0 && response.getName().equalsIgnoreCase("users_getInfo_response")) {
            // Results are still collected when there is no friend store.
            FriendStore store = SessionHandler.getInstance().getHelper();
            for (int i = 0; i < response.getChildCount(); i++) {
                FeedItem item = (FeedItem) ResponseFactory.getInstance().parseResponse(0, response.getChild(i));
                // Entries with an empty uid are skipped; a uid that occurs twice keeps the later
                // item.
                if (item != null && item.getUid().length() > 0) {
                    results.put(item.getUid(), item);
                    if (store != null) {
                        store.update(item.getUid(), item);
                    }
                }
            }
        }
        // The listener is called on failure too, so it must check errorCode.
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /** @return uid to FeedItem (the user and his status) */
    public final Hashtable getResults() {
        return results;
    }
}
