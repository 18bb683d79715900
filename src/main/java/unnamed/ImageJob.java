package unnamed;

import java.util.Vector;

/**
 * An image whose bytes (and perhaps decoded frames) are at hand, waiting to be
 * decoded and scaled for its sprite.
 */
public final class ImageJob extends PendingRequest {
    /**
     * The raw bytes; frames may already hold decoded frames.
     */
    public byte[] data;
    public Vector frames;
    public final AnimatedSprite target;
    public final ImageLoadListener urlCallback;
    public final int width;
    public final int height;

    public ImageJob(byte[] data, Vector frames, String url, AnimatedSprite sprite, ImageLoadListener listener,
            int width, int height, boolean isUserAvatar) {
        // The sprite, listener and size go to PendingRequest and are also kept in this class's own
        // fields.
        super(url, sprite, listener, width, height, isUserAvatar);
        this.data = data;
        this.frames = frames;
        this.target = sprite;
        this.urlCallback = listener;
        this.width = width;
        this.height = height;
    }
}
