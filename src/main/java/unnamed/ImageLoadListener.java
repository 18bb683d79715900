package unnamed;

/**
 * Told when an image asked for by its address has been loaded or could not be.
 */
public interface ImageLoadListener {
    /**
     * Both calls pass the address the image was requested by.
     */
    void onLoaded(String url);

    void onFailed(String url);
}
