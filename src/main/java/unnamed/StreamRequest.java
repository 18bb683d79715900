package unnamed;

import java.util.Hashtable;

public final class StreamRequest extends FacebookStreamLoader {

    private String sourceIds;

    public StreamRequest(
            ResultListener3 listener,
            String source,
            boolean ignoreCache,
            boolean resizeRequests,
            boolean appRequests) {
        super(listener, 15, ignoreCache, resizeRequests, appRequests);

        sourceIds = source;

        limit = Math.min(50, 15);

        setStreamKey(new StringBuffer().append(this.sourceIds).append("_").append(15).toString());
    }

    public final void load() {
        Hashtable params;
        (params = new Hashtable()).put("method", "facebook.stream.get");
        params.put("limit", new StringBuffer().append("").append(limit).toString());
        params.put("source_ids", sourceIds);
        sendRequest(params);
    }
}
