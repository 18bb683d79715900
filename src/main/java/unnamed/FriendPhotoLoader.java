/*
 * Loads the twenty newest photos from albums owned by the current user's friends with one FQL
 * query. The photos are kept in result order in photos, and each owner id is mapped to a user
 * record in thumbnails. Owners found in the session's FriendStore are taken from it, and the rest
 * are gathered and fetched together in one loadUsers call. The listener is told in every case,
 * including when no user id is available and no request is sent.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendPhotoLoader extends ApiRequest {
    public Vector photos = new Vector();
    public Hashtable thumbnails = new Hashtable();
    private boolean useCache;

    /**
     * The constructor stores the listener and the cache choice before calling launch(), since
     * execute reads both.
     */
    public FriendPhotoLoader(RequestStatusListener listener, boolean useCache) {
        this.listener = listener;
        this.useCache = useCache;
        launch();
    }

    public final void execute() {
        // Stays empty if the id lookup throws, which skips the request and leaves errorCode at
        // 2003 for the listener.
        String userId = "";
        try {
            userId = SessionHandler.getInstance().getUserId();
        } catch (ApiException e) {
            errorCode = 2003;
        }
        if (userId.length() > 0) {
            FriendStore store = SessionHandler.getInstance().getHelper();
            boolean isSynced = store != null && store.isSynced();
            
            // FQL: get recent photos from friends
            String query = "SELECT aid,pid,owner,caption,created,src FROM photo WHERE aid IN ( SELECT aid FROM album WHERE owner in (select uid1 from friend where uid2 = " + userId + ")) ORDER BY created DESC LIMIT " + 20;
            
            Hashtable params = new Hashtable();
            params.put("method", "facebook.fql.query");
            params.put("query", query);
            
            ApiResponse response = new PackedResource();
            // useCache picks the mode value 0 instead of 1, and a nonzero errorCode skips all
            // parsing.
            errorCode = sendRequest(params, response, useCache ? 0 : 1);
            setProgress(90);
            
            if (errorCode == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
                StringList fetchIds = new StringList();
                
                for (int i = 0; i < response.getChildCount(); i++) {
                    ApiResponse photoNode = response.getChild(i);
                    Photo photo = (Photo) ResponseFactory.getInstance().parseResponse(3, photoNode);
                    if (photo != null) {
                        photos.addElement(photo);
                        String owner = photo.getOwner();
                        if (owner != null && owner.length() > 0) {
                            boolean found = false;
                            if (store != null) {
                                FacebookUser user = store.get(owner, false);
                                if (user != null) {
                                    thumbnails.put(owner, user);
                                    found = true;
                                }
                            }
                            // Owners missing from the store, or every owner when there is no
                            // store, are queued for a network lookup.
                            if (!found) {
                                fetchIds.add(owner);
                            }
                        }
                    }
                }
                
                // The result of loadUsers replaces errorCode, so a failed user fetch is reported
                // even though photos was already filled.
                if (fetchIds.items.size() > 0) {
                    errorCode = loadUsers(fetchIds, thumbnails, useCache, isSynced);
                }
            }
        }
        
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
