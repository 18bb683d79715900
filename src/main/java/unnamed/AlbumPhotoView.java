/*
 * Shows one photo inside a decorative frame and fetches it through the shared image cache only
 * while the view is on screen. A constructor or setContent picks the url from the photo's small,
 * normal or big source and, for the big source, a small fallback url. When update is called and
 * the view is idle, it starts a load. The cache callbacks onLoaded and onFailed leave a ready
 * image in displayImage, and the next update moves it into the thumbnail sprite, resizes the view
 * and frame and asks the listener to relayout. The state fields are read and written under this
 * object's monitor, so the callbacks and update do not interleave.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AlbumPhotoView extends BaseWidget implements IntCallback, ImageLoadListener {
    /**
     * Border image sized 6 pixels larger than the photo in each dimension; setAlignment keeps it
     * positioned around the photo through its margins.
     */
    private ImageGridView frame;
    /**
     * Sprite that displays the photo; the first load callback creates it, and reset removes it
     * unless the load failed.
     */
    private AnimatedSprite thumbnail;
    /**
     * Sprite the cache fills; it is non-null only while a request is outstanding, and onLoaded
     * ignores callbacks once it has been cleared.
     */
    private AnimatedSprite imageLoader;
    private Group container;
    /**
     * Anchor bits: 4 or 8 pick the horizontal side, 16 or 32 the vertical one; 20 combines 16 and
     * 4.
     */
    private int alignment = 20;
    private int width;
    private int height;
    private String url;
    private String fallbackUrl;
    private Paintable listener;
    /**
     * 1 fits the image into the box keeping its aspect ratio, 2 crops the centre, and any other
     * value shows the image unscaled.
     */
    private int scaleMode = 1;
    /**
     * 0 uses the small source, 2 the big one with a small fallback, anything else the normal
     * source.
     */
    private int sourceMode = 1;
    // 0: load on update, 1: load only when cached, 2: released
    private int pendingState;
    // 0: idle, 1: loading, 2: loaded, 3: failed, 4: fallback shown while the full image loads
    private int loadState;
    /**
     * Image waiting for the next update to put it into the thumbnail; it is cleared once shown.
     */
    private Image displayImage;
    /**
     * Fallback frame kept while the full image loads, so that onFailed can still show it.
     */
    private Image previousImage;
    /**
     * Shared placeholder shown after a failed load; releaseImage leaves it in displayImage so it
     * still reaches the thumbnail.
     */
    private static final Image brokenImage = CanvasUtil.loadImage("/broken_image.png");

    /**
     * The fallback url is the small source in every mode, but startLoad only loads it first in
     * mode 2.
     */
    public AlbumPhotoView(Viewport viewport, Photo photo, int sourceMode, Paintable listener, boolean autoLoad, int width, int height) {
        super(viewport);
        this.sourceMode = sourceMode;
        String source;
        switch(this.sourceMode) {
            case 0:
                source = photo.getSrcSmall();
                break;
            case 2:
                source = photo.getSrcBig();
                break;
            default:
                source = photo.getSrc();
                break;
        }
        this.fallbackUrl = photo.getSrcSmall();
        this.init(source, listener, autoLoad, width, height);
    }

    /**
     * Fixed 36 by 36 view for a plain url with no fallback. It starts in the cached-only mode, so
     * it loads only a resource path starting with a slash or an image the cache already holds at
     * that size.
     */
    public AlbumPhotoView(Viewport viewport, String url, Paintable listener) {
        super(viewport);
        this.sourceMode = 1;
        this.fallbackUrl = null;
        this.init(url, listener, false, 36, 36);
    }

    /**
     * The frame lives in container, while the thumbnail is later added to the view itself; both
     * start at the box size plus 6. onChanged runs before width, height and url are set; with
     * imageLoader still null it only resets the states.
     */
    private void init(String url, Paintable listener, boolean autoLoad, int width, int height) {
        this.displayImage = null;
        this.previousImage = null;
        this.thumbnail = null;
        this.imageLoader = null;
        this.container = new Group(this.viewport);
        this.addChild(this.container);
        this.onChanged(autoLoad ? 0 : 1);
        this.loadState = 0;
        this.width = width;
        this.height = height;
        this.setSize(this.width + 6, this.height + 6);
        this.frame = new ImageGridView(this.viewport, ResourceRegistry.find("PhotoFrame"));
        this.frame.setSize(this.width + 6, this.height + 6);
        this.setAlignment(20);
        this.container.addChild(this.frame);
        this.listener = listener;
        this.url = url;
    }

    /**
     * Drops the current image and thumbnail through state 2, replaces the url under the lock, then
     * restores the previous pending state so the next update loads as before. loadState is forced
     * to 0, so even a failed view tries again, and unlike the constructor only mode 2 gets a
     * fallback url.
     */
    public final void setContent(Photo photo) {
        this.releaseImage();
        int previousState = this.pendingState;
        this.onChanged(2);
        synchronized(this) {
            this.loadState = 0;
            this.previousImage = null;
            this.fallbackUrl = null;
            String source;
            switch(this.sourceMode) {
                case 0:
                    source = photo.getSrcSmall();
                    break;
                case 2:
                    source = photo.getSrcBig();
                    this.fallbackUrl = photo.getSrcSmall();
                    break;
                default:
                    source = photo.getSrc();
                    break;
            }
            this.url = source;
        }
        this.onChanged(previousState);
    }

    /**
     * Anchors the frame and the thumbnail with the given bits and shifts the frame by half the
     * size difference so that it surrounds the photo.
     */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
        if(this.frame != null) {
            this.frame.setAnchor(this.alignment);
            // Before a thumbnail exists, the box size is used and no sprite margins are added.
            int imageHeight = this.height;
            int imageWidth = this.width;
            int offsetX = 0;
            int offsetY = 0;
            synchronized(this) {
                if(this.thumbnail != null) {
                    imageHeight = this.thumbnail.getHeight();
                    imageWidth = this.thumbnail.getWidth();
                    offsetX = ((LayoutNode)this.thumbnail).marginX;
                    offsetY = this.thumbnail.marginY;
                }
            }

            // offsets are in 8.8 fixed point
            int shiftX = 0;
            int shiftY = 0;
            if((this.alignment & 4) != 0) {
                // Example: a 42 wide frame around a 36 wide thumbnail gives (6 << 8) / 2 = 768,
                // which is three pixels, negated for bit 4.
                shiftX = -(this.frame.getWidth() - imageWidth << 8) / 2;
            }
            else if((this.alignment & 8) != 0) {
                shiftX = (this.frame.getWidth() - imageWidth << 8) / 2;
            }

            if((this.alignment & 16) != 0) {
                shiftY = -(this.frame.getHeight() - imageHeight << 8) / 2;
            }
            else if((this.alignment & 32) != 0) {
                shiftY = (this.frame.getHeight() - imageHeight << 8) / 2;
            }

            this.frame.setMargins(offsetX + shiftX, offsetY + shiftY);
        }

        synchronized(this) {
            if(this.thumbnail != null) {
                this.thumbnail.setAnchor(this.alignment);
            }
        }
    }

    /**
     * Sets state 1 and fetches url into imageLoader. With cachedOnly it does nothing unless the
     * image, or in mode 2 its fallback, is already cached at the box size. Resource paths
     * beginning with a slash skip that check and load synchronously, calling onLoaded before
     * returning.
     */
    private synchronized void startLoad(boolean cachedOnly) {
        if(this.url == null || this.url.length() == 0) {
            return;
        }

        if(cachedOnly) {
            if(!this.url.startsWith("/")) {
                if(!ImageCache.getInstance().hasSize(this.url, this.width, this.height)) {
                    if(this.sourceMode != 2 || this.fallbackUrl == null) {
                        return;
                    }

                    if(!ImageCache.getInstance().hasSize(this.fallbackUrl, this.width, this.height)) {
                        return;
                    }
                }
            }
        }

        this.loadState = 1;
        if(this.imageLoader == null) {
            this.imageLoader = new AnimatedSprite(this.viewport);
        }

        if(this.url.startsWith("/")) {
            this.imageLoader.setImage(CanvasUtil.loadImage(this.url));
            this.onLoaded(this.url);
            return;
        }

        if(this.sourceMode != 2) {
        }
        else if(this.fallbackUrl != null) {
            // When only the small fallback is cached and the big image is not, the fallback is
            // loaded at natural size first; onLoaded then requests the big image.
            if(ImageCache.getInstance().contains(this.fallbackUrl)) {
                if(!ImageCache.getInstance().contains(this.url)) {
                    ImageCache.getInstance().loadSized(this.imageLoader, this.fallbackUrl, this, -1, -1, false, false);
                    return;
                }
            }
        }

        // Fit mode asks the cache for the box size; the other modes request the natural size (-1,
        // -1).
        if(this.scaleMode == 1) {
            ImageCache.getInstance().loadSized(this.imageLoader, this.url, this, this.width, this.height, false, true);
            return;
        }

        ImageCache.getInstance().loadSized(this.imageLoader, this.url, this, -1, -1, false, false);
    }

    /**
     * Unless the last load failed, removes the thumbnail and returns to idle so that update can
     * load again. A failed view keeps its broken image and state 3, so it is not retried.
     */
    private void reset() {
        this.releaseImage();
        synchronized(this) {
            if(this.loadState != 3) {
                if(this.thumbnail != null) {
                    this.removeChild(this.thumbnail, true);
                    this.thumbnail = null;
                }

                this.loadState = 0;
            }
        }
    }

    /**
     * Cancels any outstanding request and clears the pending images. State 3 survives, which keeps
     * update from starting a new load after a failure.
     */
    private synchronized void releaseImage() {
        if(this.displayImage != AlbumPhotoView.brokenImage) {
            this.displayImage = null;
        }

        if(this.imageLoader != null) {
            ImageCache.getInstance().cancel(this.imageLoader);
            this.imageLoader = null;
        }

        this.previousImage = null;
        if(this.loadState != 3) {
            this.loadState = 0;
        }
    }

    /**
     * A null imageLoader means the request was cancelled, and state 2 means a final image already
     * arrived; both cases discard the result.
     */
    public final synchronized void onLoaded(String loadedUrl) {
        if(this.imageLoader == null) {
            return;
        }

        if(this.loadState == 2) {
            this.imageLoader.setImage(null);
            this.imageLoader = null;
            return;
        }

        // The thumbnail is created hidden, and update makes it visible once an image is handed
        // over.
        if(this.thumbnail == null) {
            this.thumbnail = new AnimatedSprite(this.viewport);
            this.thumbnail.setAnchor(this.alignment);
            this.thumbnail.setMargins(0, 0);
            this.thumbnail.setVisible(false);
            this.addChild(this.thumbnail);
        }

        boolean isFallback = this.fallbackUrl != null && loadedUrl.equals(this.fallbackUrl) && this.loadState != 2;
        if(this.url != null && loadedUrl.equals(this.url) || isFallback) {
            int imageHeight = this.imageLoader.getCurrentFrame().getHeight();
            int imageWidth = this.imageLoader.getCurrentFrame().getWidth();
            // A frame that fits the box is used as is. A fallback in fit mode must also fill the
            // box exactly, so a smaller fallback goes on to scaling and is enlarged.
            if(imageWidth <= this.width && imageHeight <= this.height
                    && (!isFallback || this.scaleMode != 1 || imageWidth >= this.width && imageHeight >= this.height)) {
                this.displayImage = this.imageLoader.getCurrentFrame();
            }
            else {
                switch(this.scaleMode) {
                    case 1: {
                        // fit into the box keeping the aspect ratio
                        int scaledHeight = this.height;
                        // Height first, then width if too wide: a 200x100 image in a 100x75 box
                        // gives width 150, which is too wide, so width becomes 100 and height 50.
                        int scaledWidth = imageWidth * scaledHeight / imageHeight;
                        if(scaledWidth > this.width) {
                            scaledWidth = this.width;
                            scaledHeight = imageHeight * scaledWidth / imageWidth;
                        }

                        ImageScaler scaler = new ImageScaler();
                        scaler.setImage(this.imageLoader.getCurrentFrame());
                        scaler.setSize(scaledWidth, scaledHeight);
                        scaler.useNearestScaling();
                        scaler.rescale();
                        this.displayImage = scaler.toRgbImage();
                        break;
                    }
                    case 2: {
                        // show the centered part of the image
                        this.thumbnail.setImage(null);
                        ImageHolderBase cropped = new ImageHolderBase(this.imageLoader.getCurrentFrame());
                        cropped.setRegion((imageWidth - this.width) / 2, (imageHeight - this.height) / 2, this.width, this.height);
                        this.thumbnail.setSource(cropped);
                        this.thumbnail.setUseAnimator(true);
                        this.thumbnail.setAnchor(this.alignment);
                        this.thumbnail.setMargins(0, 0);
                        this.thumbnail.setVisible(true);
                        this.frame.setSize(this.width + 6, this.height + 6);
                        break;
                    }
                    default:
                        this.displayImage = this.imageLoader.getCurrentFrame();
                        break;
                }
            }

            // While the big image still loads, the fallback is kept as previousImage in state 4.
            // imageLoader is reused for a deferred request of the full url, whose result comes
            // back through onLoaded again.
            if(isFallback && this.url != null && !loadedUrl.equals(this.url)) {
                this.loadState = 4;
                this.previousImage = this.imageLoader.getCurrentFrame();
                this.imageLoader.setImage(null);
                if(this.scaleMode == 1) {
                    ImageCache.getInstance().loadDeferred(this.imageLoader, this.url, this, this.width, this.height, false, true);
                    return;
                }

                ImageCache.getInstance().loadDeferred(this.imageLoader, this.url, this, -1, -1, false, false);
                return;
            }

            // Final image: state 2, and the loader is released so that later callbacks are
            // ignored.
            this.loadState = 2;
            this.imageLoader.setImage(null);
            this.imageLoader = null;
            this.previousImage = null;
        }
    }

    /**
     * If the fallback is already on display in state 4, it becomes the final image. Otherwise the
     * view enters state 3 with the broken image, which reset and releaseImage leave in place.
     */
    public final synchronized void onFailed(String failedUrl) {
        if(this.url != null && failedUrl.equals(this.url) || this.fallbackUrl != null && this.fallbackUrl.equals(failedUrl)) {
            this.imageLoader = null;
            if(this.thumbnail == null) {
                this.thumbnail = new AnimatedSprite(this.viewport);
                this.thumbnail.setAnchor(this.alignment);
                this.thumbnail.setMargins(0, 0);
                this.thumbnail.setVisible(false);
                this.addChild(this.thumbnail);
            }

            if(this.loadState == 4 && this.previousImage != null) {
                this.displayImage = this.previousImage;
                this.previousImage = null;
                this.loadState = 2;
                return;
            }

            this.loadState = 3;
            this.displayImage = AlbumPhotoView.brokenImage;
        }
    }

    public final boolean handleKey(KeyState key) {
        return false;
    }

    public final boolean isFocusable() {
        return false;
    }

    /**
     * True when the thumbnail, or the frame before any thumbnail exists, is on screen; update uses
     * it so that off-screen views never start loads.
     */
    private boolean isBusy() {
        synchronized(this) {
            if(this.thumbnail != null) {
                return this.thumbnail.isOnScreen();
            }
        }

        if(this.frame != null) {
            return this.frame.isOnScreen();
        }

        return false;
    }

    public final void update() {
        super.update();
        if(this.isBusy()) {
            synchronized(this) {
                // Loads only when idle: pendingState 0 loads any url, 1 only cached ones, 2 none.
                if(this.loadState == 0) {
                    if(this.pendingState == 0) {
                        this.startLoad(false);
                    }
                    else if(this.pendingState == 1) {
                        this.startLoad(true);
                    }
                }

                // Hands displayImage to the thumbnail and resizes the view and frame to the image
                // plus 6. The listener is asked to relayout only when the outer size changed. With
                // no thumbnail the image is dropped.
                if(this.displayImage != null) {
                    if(this.thumbnail == null) {
                        this.displayImage = null;
                    }
                    else {
                        this.thumbnail.setImage(this.displayImage);
                        this.displayImage = null;
                        this.thumbnail.setAnchor(this.alignment);
                        this.thumbnail.setMargins(0, 0);
                        this.thumbnail.setVisible(true);
                        int oldWidth = this.getWidth();
                        int oldHeight = this.getHeight();
                        this.setSize(this.thumbnail.getWidth() + 6, this.thumbnail.getHeight() + 6);
                        if(this.frame != null) {
                            this.frame.setSize(this.thumbnail.getWidth() + 6, this.thumbnail.getHeight() + 6);
                        }

                        // Re-run because the frame margins depend on the thumbnail's new size and
                        // margins.
                        this.setAlignment(this.alignment);
                        if(this.listener != null && (this.getWidth() != oldWidth || this.getHeight() != oldHeight)) {
                            this.listener.relayout();
                        }
                    }
                }
            }
            return;
        }
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // the photo page's comment view hides the big photo
        this.setVisible(active);
        // Deactivation frees the image, so it is fetched again when the view is next on screen.
        if(!active) {
            this.reset();
        }
    }

    /**
     * Stores the load mode that update will use; 2 also resets the view and 1 releases the image,
     * while 0 is only recorded.
     */
    public final void onChanged(int state) {
        this.pendingState = state;
        switch(this.pendingState) {
        case 2:
            this.reset();
            break;
        case 1:
            this.releaseImage();
            break;
        }
    }

    public final Group getContainer() {
        return this.container;
    }
}
