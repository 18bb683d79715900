/*
 * Works in one of two modes picked by the constructor. In list mode (albumId null) it makes an FQL
 * call for the photos the user is tagged in, then a photos.getAlbums call, and hands a window of
 * the combined list to onItem. In single-album mode it makes only the getAlbums call, narrowed to
 * that album. Each call is cached under its own step name, progress moves through 40, 80 and 100,
 * and the listener gets onLoaded at the end whatever the outcome.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the photo albums of a user. For a list page it hands the albums to
 * the ResultHandler one by one: first the photos the user is tagged in (if
 * any), then the albums with photos, from offset on and up to limit. For one
 * album it reads just that album into albums.
 */
public final class AlbumFetcher extends NotifyingItem {
    public int offset = 0;
    /**
     * Counts the albums handed over in this run; compared against limit.
     */
    public int loadedCount = 0;
    /** the album read for one album, first */
    public Vector albums = new Vector();
    private String uid;
    private String albumId = null;
    /**
     * A negative limit means no cap.
     */
    private int limit = -1;
    private boolean useCache;
    private boolean cacheEnabled;
    private boolean complete = false;

    public AlbumFetcher(ResultHandler handler, String uid, int offset, int limit, boolean useCache, boolean cacheEnabled) {
        this.listener = handler;
        this.uid = uid;
        this.offset = offset;
        this.limit = limit;
        this.useCache = useCache;
        this.cacheEnabled = cacheEnabled;
        init();
    }

    public AlbumFetcher(RequestStatusListener listener, String ownerUid, String albumId, boolean useCache, boolean cacheEnabled) {
        this.listener = listener;
        this.uid = ownerUid;
        this.albumId = albumId;
        this.useCache = useCache;
        this.cacheEnabled = cacheEnabled;
        init();
    }

    /** @return true once the last album of the list has been handed over */
    public final boolean hasMore() {
        return complete;
    }

    public final void execute() {
        // Maps the flags onto the sendRequest options, where bit 1 skips reading the cache and bit
        // 2 skips storing; useCache false with cacheEnabled true gives 1.
        int opts = (useCache ? 0 : 1) | (cacheEnabled ? 0 : 2);
        Vector found = new Vector();
        errorCode = 0;
        if (albumId == null) {
            onRefresh();
            Hashtable params = new Hashtable();
            params.put("method", "facebook.fql.query");
            params.put("query", "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=" + uid + ")");
            ApiResponse response = new PackedResource();
            beginStep("tagged" + uid);
            errorCode = sendRequest(params, response, opts);
            endStep(null);
            // Checking the root name keeps an answer of another shape from being parsed.
            if (errorCode == 0 && response.getName().equalsIgnoreCase("fql_query_response")) {
                Album tagged = (Album) ResponseFactory.getInstance().parseResponse(5, response);
                if (tagged != null) {
                    // The tagged-photo album gets the user as owner and subject, so getUserId
                    // returns that user.
                    tagged.values.put("owner", uid);
                    tagged.values.put("subj_id", uid);
                    found.addElement(tagged);
                }
            }
            setProgress(40);
        }
        // A failed tagged-photo call skips the albums call and keeps its code.
        if (errorCode == 0 && !cancelled) {
            Hashtable params = new Hashtable();
            params.put("method", "facebook.photos.getAlbums");
            params.put("uid", uid);
            if (albumId != null) {
                params.put("aids", albumId);
            }
            ApiResponse response = new PackedResource();
            beginStep(albumId == null ? "albums" + uid : "album" + albumId);
            errorCode = sendRequest(params, response, opts);
            endStep(null);
            if (errorCode == 0 && response.getName().equalsIgnoreCase("photos_getAlbums_response")) {
                for (int i = 0; i < response.getChildCount(); i++) {
                    Album album = (Album) ResponseFactory.getInstance().parseResponse(6, response.getChild(i));
                    if (album != null) {
                        found.addElement(album);
                    }
                }
            }
        }
        // A cancel overrides whatever code the calls left with 2004.
        if (cancelled) {
            errorCode = 2004;
        }
        setProgress(80);
        if (errorCode == 0) {
            // The requested album goes to the front and any others follow: found [B, A] for album
            // A gives [A, B].
            if (albumId != null) {
                for (int i = 0; i < found.size(); i++) {
                    Album album = (Album) found.elementAt(i);
                    if (album.getAlbumId().equals(albumId)) {
                        albums.insertElementAt(album, 0);
                    } else {
                        albums.addElement(album);
                    }
                }
                // An answer with no album is reported as code 100.
                if (albums.size() == 0) {
                    errorCode = 100;
                }
            } else {
                // Starts at offset (a negative one counts as 0) and stops at the end of found or
                // once limit albums are out. With 5 found, offset 2 and limit 2, indexes 2 and 3
                // go out and complete is 2 + 2 >= 5, false. Offset 3 with limit -1 sends 3 and 4
                // and gives true.
                for (int i = Math.max(offset, 0); i < found.size() && (limit < 0 || loadedCount < limit); i++) {
                    Album album = (Album) found.elementAt(i);
                    albums.addElement(album);
                    loadedCount++;
                    onItem(album);
                }
                complete = offset + loadedCount >= found.size();
            }
        }
        setProgress(100);
        // Reached on success, failure and cancel alike.
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
