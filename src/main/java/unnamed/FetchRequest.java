/*
 * Holds one queued download: its URL and whether the response is cached.
 */
package unnamed;

final class FetchRequest {
    String url;
    boolean cacheable;

    FetchRequest(String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }
}
