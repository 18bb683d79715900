/*
 * Holds an image object with its raw bytes and the time it was created, in milliseconds.
 */
package unnamed;

final class CachedImage
{
    StreamWritable image;
    byte[] data;
    long timestamp;
    
    CachedImage(final StreamWritable image, final byte[] data) {
        this.image = image;
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }
}
