package unnamed;

/**
 * A request to load an image into a sprite, scaled to fit the target size
 * (no scaling when the size is not positive).
 */
public class PendingRequest {
    public String url;
    public AnimatedSprite sprite;
    public ImageLoadListener listener;
    public int targetW;
    public int targetH;
    /** true if the image must match one of the target sides, false if it must only fit */
    public boolean exactSize = false;
    public boolean isUserAvatar;

    /**
     * Neither constructor sets exactSize, so it stays false until a caller sets it.
     */
    public PendingRequest(String url, AnimatedSprite sprite, ImageLoadListener listener, int targetW, int targetH,
            boolean isUserAvatar) {
        this.url = url;
        this.sprite = sprite;
        this.listener = listener;
        this.targetW = targetW;
        this.targetH = targetH;
        this.isUserAvatar = isUserAvatar;
    }

    /**
     * The byte is ignored. It only gives this constructor a different signature.
     */
    public PendingRequest(String url, AnimatedSprite sprite, ImageLoadListener listener, int targetW, int targetH,
            boolean isUserAvatar, byte unused) {
        this(url, sprite, listener, targetW, targetH, isUserAvatar);
    }
}
