/*
 * Caches raw bytes per key, and optionally a decoded entry, keeping a running byte count of each
 * and an order list with the most recently stored or read key last. Every put first drops any old
 * entry under the key, then appends the key and trims from the front until the combined size fits
 * the capacity. The tables are reached only through synchronized methods.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps downloaded bytes and their decoded images in memory up to a number of
 * bytes; the least recently used entries go first.
 */
public final class ImageStore {
    private Hashtable bytes = new Hashtable();
    private Hashtable images = new Hashtable();
    private Hashtable imageSizes = new Hashtable();
    /**
     * Keys from least to most recently used; trim removes from the front and touch moves a key to
     * the back.
     */
    private Vector order = new Vector();
    private int capacity = Integer.MAX_VALUE;
    private int dataSize = 0;
    private int imageSize = 0;

    public final synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        trim();
    }

    public final synchronized byte[] getBytes(String key) {
        byte[] data = (byte[]) bytes.get(key);
        if (data != null) {
            touch(key);
        }
        return data;
    }

    public final synchronized void putBytes(String key, byte[] data) {
        remove(key);
        bytes.put(key, data);
        dataSize += data.length;
        order.addElement(key);
        trim();
    }

    public final synchronized StreamWritable getImages(String key) {
        StreamWritable entry = (StreamWritable) images.get(key);
        if (entry != null) {
            touch(key);
        }
        return entry;
    }

    public final synchronized void putImages(String key, StreamWritable entry, byte[] data) {
        remove(key);
        bytes.put(key, data);
        dataSize += data.length;
        images.put(key, entry);
        // The decoded entry's own byte count is charged against the same capacity as the raw
        // bytes, and it is kept per key so remove can subtract it again.
        int size = entry.getByteCount();
        imageSizes.put(key, new Integer(size));
        imageSize += size;
        order.addElement(key);
        trim();
    }

    public final synchronized StreamWritable getMetadata(String key) {
        // Unlike getImages, this read does not touch the order, so looking at an entry does not
        // protect it from being trimmed.
        return (StreamWritable) images.get(key);
    }

    public final synchronized boolean containsKey(String key) {
        return bytes.containsKey(key);
    }

    public final boolean isCached(String key) {
        return containsKey(key);
    }

    public final synchronized String[] getKeys() {
        String[] keys = new String[order.size()];
        order.copyInto(keys);
        return keys;
    }

    /** @return the number of bytes kept, images not counted */
    public final synchronized int getTotalSize() {
        return dataSize;
    }

    private void touch(String key) {
        order.removeElement(key);
        order.addElement(key);
    }

    private void remove(String key) {
        byte[] data = (byte[]) bytes.remove(key);
        if (data != null) {
            dataSize -= data.length;
        }
        images.remove(key);
        Integer size = (Integer) imageSizes.remove(key);
        if (size != null) {
            imageSize -= size.intValue();
        }
        order.removeElement(key);
    }

    private void trim() {
        // The last remaining key is never trimmed, even when it alone exceeds the capacity. For
        // example, with capacity 100 a single 150-byte entry stays; adding a 10-byte entry then
        // drops the first one.
        while (order.size() > 1 && dataSize + imageSize > capacity) {
            remove((String) order.firstElement());
        }
    }
}
