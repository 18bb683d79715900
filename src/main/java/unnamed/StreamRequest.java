package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads posts for the given source ids through facebook.stream.get, 15 at a time, and caches them
 * under a key built from the ids and that size, such as "123_15".
 */
public final class StreamRequest extends FacebookStreamLoader {

    private String sourceIds;

    public StreamRequest(
            RequestStatusListener listener,
            String source,
            boolean useCache,
            boolean refreshOnEnd,
            boolean legacyFormat) {
        super(listener, 15, useCache, refreshOnEnd, legacyFormat);

        sourceIds = source;

        // Math.min(50, 15) always yields 15.
        limit = Math.min(50, 15);

        setCacheKey(new StringBuffer().append(this.sourceIds).append("_").append(15).toString());
    }

    // stores the given posts as the cached answer of this stream
    public final void setSourceIds(Vector posts) {
        // Does not change the ids; the posts are written as this request's cached answer.
        writeResponse(posts);
    }

    public final void execute() {
        Hashtable params;
        (params = new Hashtable()).put("method", "facebook.stream.get");
        params.put("limit", new StringBuffer().append("").append(limit).toString());
        params.put("source_ids", sourceIds);
        sendRequest(params);
    }
}
