package unnamed;

/**
 * Where a cached download is kept: the record store, the offset and the
 * length of its bytes, with its metadata and the time it was fetched.
 */
public final class CacheEntry {
    public int record;
    public int offset;
    public int length;
    public StreamWritable metadata;
    /**
     * The constructors never set this; it stays 0 until assigned.
     */
    public long timestamp;

    public CacheEntry() {
    }

    /**
     * Arguments come in a different order from the fields: metadata first.
     */
    public CacheEntry(StreamWritable metadata, int record, int offset, int length) {
        this.metadata = metadata;
        this.record = record;
        this.offset = offset;
        this.length = length;
    }
}
