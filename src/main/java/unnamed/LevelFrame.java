package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/*
 * Group holding the photo and frame shown for one square of the photo board.
 *
 * <p>Levels 0 to 6 map to fixed positions and sizes; levels 1 to 5 are visible.
 * The frame is placed at the same position as the photo and is 8 pixels larger.</p>
 */
public final class LevelFrame extends Group implements ImageLoadListener, SizeListener {
    private int level;
    private int newLevel;
    private static Hashtable positionTable;
    private static Hashtable sizeTable;
    private Hashtable images = new Hashtable();
    private AnimatedSprite photoView;
    private AnimatedSprite loadTarget;
    private boolean loadStarted = false;
    ImageGridView frameView;
    private Task pendingTask;
    private TaskScheduler taskQueue;
    private static Image baseIcon = null;
    private static Image iconLight = null;
    private static Image iconMid = null;
    private static Image iconDim = null;
    private Image customIcon;
    private Image customLight;
    private Image customMid;
    private Image customDim;
    private FeedPost post;
    private Hashtable itemMetadata;
    private Hashtable extraData;
    private static boolean translucent = false;
    LevelFrameListener listener;

    /**
     * Creates a new layout matching the default square
     *
     * @param viewport the viewport rendering this group
     * @param post the post shown in this square
     * @param metadata the profile cards available so far (may be incomplete)
     * @param extraData the other profile cards available so far (may be incomplete)
     * @param startLevel the initial level of this square
     */
    public LevelFrame(Viewport viewport, FeedPost post, Hashtable metadata, Hashtable extraData, int startLevel) {
        super(viewport);
        this.post = post;
        this.itemMetadata = metadata;
        this.extraData = extraData;
        this.level = startLevel;
        this.loadTarget = new AnimatedSprite(owner);

        // initialize these hashtables once
        if (positionTable == null) {
            // The shared tables are filled by the first constructor only. Positions use 8
            // fractional bits: level 1 is -74 << 8 = -18944.
            positionTable = new Hashtable();
            positionTable.put(new Integer(0), new IntPoint(-100 << 8, 0 << 8));
            positionTable.put(new Integer(1), new IntPoint(-74 << 8, 0));     
            positionTable.put(new Integer(2), new IntPoint(-44 << 8, 0 << 8));
            positionTable.put(new Integer(3), new IntPoint(0, 0));
            positionTable.put(new Integer(4), new IntPoint(44 << 8, 0));

            positionTable.put(new Integer(5), new IntPoint(74 << 8, 0));
            positionTable.put(new Integer(6), new IntPoint(100 << 8, 0));

            sizeTable = new Hashtable();
            // Sizes are symmetric around level 3 (56 pixels). Levels 0 and 6 have zero size.
            sizeTable.put(new Integer(0), new IntPoint(0, 0));
            sizeTable.put(new Integer(1), new IntPoint(28, 28));
            sizeTable.put(new Integer(2), new IntPoint(38, 38));
            sizeTable.put(new Integer(3), new IntPoint(56, 56));
            sizeTable.put(new Integer(4), new IntPoint(38, 38));
            sizeTable.put(new Integer(5), new IntPoint(28, 28));
            sizeTable.put(new Integer(6), new IntPoint(0, 0));
        }

        // load the default images and create the photo element
        initImages(true);

        // create the frame (and add it to the image group)
        IntPoint imagePosition = positionFor(level);
        frameView = new ImageGridView(owner, ResourceRegistry.find("PhotoFrame"));
        updateFrameAlpha();
        frameView.setMargins3D(imagePosition.x, imagePosition.y, 0);
        // Levels outside 0 to 6 hide the frame. Levels 0 and 6 are hidden further down.
        if (level < 0 || level > 6) {
            frameView.setVisible(false);
        }
        addChild(frameView);

        // set position
        IntPoint pos = positionFor(level);
        IntPoint size = sizeFor(level);
        // Sets this group's depth from the level, keeping its current x and y margins.
        updateFrameOffset();
        this.placeView(photoView, pos.x, pos.y, size.x, size.y);

        // the frame sits on the photo and is 8 pixels larger
        this.placeView(frameView, pos.x, pos.y, size.x + 8, size.y + 8);

        // This must come after placeView, which makes any view in levels 0 to 6 visible again.
        if (level >= 6 || level <= 0) {
            if (photoView != null)
                photoView.setVisible(false);
            if (frameView != null)
                frameView.setVisible(false);
        }

        // register callback to handle caching
        viewport.addListener(this);
    }

    /**
     * Sets a listener object to send the user's click to the square before it is dismissed
     *
     * @param listener the listener to receive callbacks
     */
    public final void setListener(LevelFrameListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the content attached to this square
     *
     * @return the post positioned in this square
     */
    public final FeedPost getAllChildren() {
        return post;
    }

    /**
     * Gets the top metadata relevant to this item
     *
     * @return the raw metadata results (or null if no metadata available yet)
     */
    public final Hashtable getItemMetadata() {
        return itemMetadata;
    }

    /**
     * Gets the top metadata extra data relevant to this item
     *
     * @return the raw metadata extra data (or null if not available yet)
     */
    public final Hashtable getExtraData() {
        return extraData;
    }

    /**
     * Sets the top metadata once loaded
     *
     * @param metadata the metadata to set
     */
    public final void setItemMetadata(Hashtable metadata) {
        this.itemMetadata = metadata;
    }

    /*
     * Sets the post for this item and allows its icon to be loaded again
     */
    public final void setPost(FeedPost post) {
        this.post = post;
        this.loadStarted = false;
    }

    /**
     * Begins loading icon for this item
     *
     */
    public final void loadIcon() {
        // trivial case - already started!
        if (this.loadStarted)
            return;

        // loadStarted is set only once a picture URL is found. If the author or URL is still
        // missing, a later call tries again.
        if (this.itemMetadata != null && this.post != null) {
            // find thumbnail for this individual item
            FacebookUser author = (FacebookUser) this.itemMetadata.get(this.post.getAuthorId());
            if (author != null) {
                String picUrl = author.getPicSquare();
                if (picUrl != null && !picUrl.equals("")) {
                    this.loadStarted = true;
                    // 56 by 56 matches the level-3 photo size.
                    ImageCache.getInstance().loadSized(this.loadTarget, picUrl, this, 56, 56, false, true);
                }
            }
        }
    }

    /*
     * Gets the integer level representing this item's current position in the photoboard
     *
     * <p>Levels run from zero to six with the middle (level three) being the closest item
     * and the two ends (levels zero and 6) being the outer edges.</p>
     *
     * @return this item's offset from the middle of the board
     */
    public final int getLevel() {
        return this.level;
    }

    /**
     * Moves this item to a new level through a scheduled layout task
     *
     * @param tasks the scheduler to enqueue the request
     * @param newLevel the new square's level (1-5 are visible)
     * @param duration how long the move takes
     */
    public final void setLevel(TaskScheduler tasks, int newLevel, int duration) {
        synchronized (this) {
            this.taskQueue = tasks;
            this.newLevel = newLevel;

            // cancel any pending task
            if (this.pendingTask != null) {
                // Only the task fields are guarded here. level is read and written outside the
                // lock.
                tasks.cancelAll(this.pendingTask, true);
            }
            this.pendingTask = null;
        }

        // start and end position/size of the move
        IntPoint old = LevelFrame.positionFor(level);
        IntPoint oldSize = LevelFrame.sizeFor(level);
        IntPoint young = LevelFrame.positionFor(newLevel);
        IntPoint youngSize = LevelFrame.sizeFor(newLevel);
        int[] oldParams = new int[]{
                old.x, old.y, oldSize.x, oldSize.y
        };
        int[] youngParams = new int[]{
                young.x, young.y, youngSize.x, youngSize.y
        };

        // verify that this is in fact an animated change and not just a final state assignment
        boolean willChangeState = true;
        // Moves between end levels, such as 0 to 6 or -1 to 0, only update level and schedule no
        // animation.
        if (isEndLevel(this.newLevel) && isEndLevel(level))
            willChangeState = false;

        level = this.newLevel;

        // no task needed when moving between end levels
        if (!willChangeState)
            return;

        // clear existing tasks tagged with this item and schedule the move
        tasks.cancelAll(this, true);
        tasks.schedule(new LayoutTask(this, this.owner, oldParams, youngParams, duration), this);
    }

    /*
     * Utility function to check whether a level is at the end (level 0 or level 6 - one off the visible range)
     */
    private static final boolean isEndLevel(int level) {
        if (level <= 0)
            return true;
        else if (level >= 6)
            return true;
        return false;
    }

    // Schedules a new pending task on the current task queue
    protected final void enqueueTask() {
        synchronized (this) {
            // This task is its own tag, so cancelAll(this, true) in setLevel does not reach it. It
            // is cancelled through pendingTask instead. taskQueue is set only by setLevel, so
            // setLevel must run before this.
            this.pendingTask = new RetryTask(this, this.owner);
            this.taskQueue.schedule(this.pendingTask, this.pendingTask);
        }
    }

    /*
     * Sets this group's depth from its level
     */
    protected final void updateFrameOffset() {
        // Depth by level: 3 → 0, 2 → -1, 1 → -2, 0 → -3, -2 → -2, 4 → -4, 6 → -6.
        setMargins3D(marginX, marginY, level == 3 ? 0 : level == 2 ? -1 : level == 1 ? -2 : level == 0 ? -3 : level < 0 ? level : -level);
    }

    /*
     * Gets the size which the photo should be in the given level
     */
    private static IntPoint sizeFor(int level) {
        // Out-of-range levels are clamped, so they reuse the sizes of levels 0 and 6.
        if (level < 0)
            level = 0;
        else if (level > 6)
            level = 6;
        return (IntPoint) sizeTable.get(new Integer(level));
    }


    /*
     * Gets the position the given level should have
     */
    private static IntPoint positionFor(int level) {
        if (level < 0)
            level = 0;
        else if (level > 6)
            level = 6;
        return (IntPoint) positionTable.get(new Integer(level));
    }


    /*
     * Sets a widget's position and size
     *
     * @param view the widget to update
     * @param x the x offset relative to the camera in 24.8 fixed-point
     * @param y the y offset relative to the camera in 24.8 fixed-point
     * @param w the width of the photo in pixels (regardless of fixed-point, final width of photo)
     * @param h the height of the photo in pixels (regardless of fixed-point, final height of photo)
     */
    private void placeView(Sprite view, int x, int y, int w, int h) {
        // A null view is ignored.
        if (view == null) return;

        if(view instanceof AnimatedSprite){
            Image image = imageFor(level);
            Renderable animator = ((AnimatedSprite)view).getAnimator();
            // An existing animator is reused. It must be an ImageHolder, because it is cast to one
            // below.
            if(animator == null) animator = new ImageHolder();
            animator.setImage(image);
            ((ImageHolder)animator).setRegion((image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
            ((AnimatedSprite)view).setAnimator(animator);
            ((AnimatedSprite)view).setUseAnimator(true);
        }
        view.setMargins(x, y);
        if(view instanceof ImageGridView){
            ((ImageGridView)view).setScroll(w, h);
            ((ImageGridView)view).setAlpha(alphaFor(level));
        }

        // only levels within the board are shown
        if(level >= 0 && level <= 6){
            view.setVisible(true);
        }
    }

    /**
     * Builds the images for this item and applies the one for the current level
     *
     * @param initial if true, use the default silhouette images; otherwise use the loaded image, if any
     */
    private void initImages(boolean initial) {
        // create photo if it doesn't exist
        if (photoView == null) {
            photoView = new AnimatedSprite(owner);
            addChild(photoView);
        }

        // default images
        if (initial) {

            // the shared default images are built once
            synchronized (this) {
                // The shared default images are built once, by the first frame that gets here.
                if (baseIcon == null) {
                    ImageScaler scaler = new ImageScaler();
                    scaler.setImage(Icons.silhouette40);
                    scaler.setSize(56, 56);
                    scaler.rescale();
                    baseIcon = scaler.toRgbImage();

                    TintedImage transformer = new TintedImage();
                    transformer.setSource(baseIcon);
                    // The alphas 229, 178 and 153 are about 90%, 70% and 60% of 255.
                    transformer.setAlpha(229);
                    iconLight = transformer.getImage();

                    transformer.setSource(baseIcon);
                    transformer.setAlpha(178);
                    iconMid = transformer.getImage();

                    // iconDim reuses the source set for iconMid.
                    transformer.setAlpha(153);
                    iconDim = transformer.getImage();
                }
            }

            this.updateImageMap(true);
        } else {
            // use the loaded profile photo once it is available
            if (loadTarget.getCurrentFrame() != null) {
                customIcon = loadTarget.getCurrentFrame();

                // update the map we're using to lookup photos
                TintedImage transformer = new TintedImage();
                transformer.setSource(customIcon);
                transformer.setAlpha(229);
                customLight = transformer.getImage();

                transformer.setSource(customIcon);
                transformer.setAlpha(178);
                customMid = transformer.getImage();

                transformer.setAlpha(153);
                customDim = transformer.getImage();

                // set custom image (if available)
                this.updateImageMap(false);
            }
        }

        // update image
        Image image = imageFor(level);
        photoView.setImage(image);
        if (photoView.getAnimator() != null) {
            ((ImageHolder) photoView.getAnimator()).replaceImage(image);
        }
        this.updateFrameAlpha();
    }


    /**
     * Sets the hashmap of images available to this icon
     * @param fallback if set, the default images are used even when the loaded ones are available
     */
    private void updateImageMap(boolean fallback) {
        // With a viewport height of 148, level 3 uses the tinted light image. Other heights use
        // the untinted image. Loaded images are used only if customIcon, customMid and customDim
        // are all set.
        if (((Viewport) owner).height == 148) {
            if (fallback || customIcon == null || customMid == null || customDim == null) {
                // default images
                images.put(new Integer(1), iconDim);
                images.put(new Integer(2), iconMid);
                images.put(new Integer(3), iconLight);
            } else {
                // loaded images
                images.put(new Integer(1), customDim);
                images.put(new Integer(2), customMid);
                images.put(new Integer(3), customLight);
            }
        } else {
            if (!fallback && customIcon != null && customMid != null && customDim != null) {
                // set the custom images if they're loaded
                images.put(new Integer(1), customDim);
                images.put(new Integer(2), customMid);
                images.put(new Integer(3), customIcon);
            } else {
                // image map with fallbacks
                images.put(new Integer(1), iconDim);
                images.put(new Integer(2), iconMid);
                images.put(new Integer(3), baseIcon);
            }
        }
    }

    /*
     * Gets the appropriate image for a given level
     */
    private Image imageFor(int level) {
        // Levels 1 and below, and 5 and above, map to image 1. Level 3 maps to image 3, and levels
        // 2 and 4 map to image 2.
        if (level <= 1) level = 1;
        else if (level >= 5) level = 1;
        else if (level != 3) level = 2;
        // Without translucent mode, every level uses image 3.
        if (!translucent) {
            level = 3;
        }

        return (Image) images.get(new Integer(level));
    }

    private static int alphaFor(int level) {
        // Without translucent mode everything is opaque. Otherwise the ends get 153, levels 2 and
        // 4 get 204, and level 3 gets 255.
        if (!translucent) return 255;
        else {
            if (level <= 1 || level >= 5) return 153;
            if (level != 3) return 204;
        }
        return 255;
    }


    /**
     * Called when the profile photo has been loaded
     */
    public final void onLoaded(String id) {
        // rebuild the images from the loaded photo
        this.initImages(false);
    }


    /**
     * Image load callback; nothing to do here
     */
    public final void onFailed(String id) {
    }


    /**
     * Enables or disables translucent icons
     */
    public static void setCompactMode(boolean enabled) {
        // This is shared by all frames. Existing frames keep their images until initImages or
        // refresh runs again.
        translucent = enabled;
    }


    /*
     * Checks whether this item has any tasks queued already
     *
     * @param tasks the scheduler to check
     *
     * @return true if tasks with this tag are already queued
     */
    public final boolean isQueued(TaskScheduler tasks) {
        // Tags are compared by identity, so only tasks scheduled with this frame as the tag count.
        Task tag = null;        // may return null indicating none found
        for (int i = 0; i < tasks.entries.size(); i++) {
            Task check = (Task) tasks.entries.elementAt(i);
            if (check.tag != null && check.tag == this) {
                tag = check;
                break;
            }
        }
        if (tag != null) {
            return true;
        }
        return false;
    }


    /**
     * Rebuilds the image map and reapplies the current image when the viewport height is 200 or 148
     */
    public final void refresh() {
        // Only viewport heights 200 and 148 cause a rebuild. Any other height leaves the images
        // unchanged.
        if (((Viewport) owner).height == 200) {
            this.updateImageMap(false);

            Image image = imageFor(level);
            photoView.setImage(image);
            if (photoView.getAnimator() != null) {
                ((ImageHolder) photoView.getAnimator()).replaceImage(image);
            }

            this.updateFrameAlpha();
        } else if (((Viewport) owner).height == 148) {
            this.updateImageMap(false);

            Image image = imageFor(level);
            photoView.setImage(image);
            if (photoView.getAnimator() != null) {
                ((ImageHolder) photoView.getAnimator()).replaceImage(image);
            }

            this.updateFrameAlpha();
        }
    }

    /**
     * Updates {@link LevelFrame#frameView} by setting the alpha based on the
     * {@link LevelFrame#level}, halving it below full opacity.
     */
    private void updateFrameAlpha() {
        if (this.frameView == null)
            return;

        int alpha = alphaFor(this.level);
        // Frames on partly transparent levels get half the alpha: 153 becomes 76, and 204 becomes
        // 102.
        if (alpha < 255) {
            //Make the frames for the 'gray' level in the board a little lighter
            alpha = alpha / 2;
        }
        this.frameView.setAlpha(alpha);
    }

    /**
     * Ensures that callbacks to this view are no longer sent
     */
    public final void release() {
        // The listener is cleared first, so no callback reaches it while the rest is torn down.
        listener = null;
        owner.removeListener(this);
        synchronized (this) {
            // The pending task is cancelled with false, unlike setLevel, which passes true.
            if (taskQueue != null && pendingTask != null) {
                // cancel the pending task
                taskQueue.cancelAll(pendingTask, false);
            }
        }
    }

    // Static helpers for code outside this class

    static AnimatedSprite photoViewOf(LevelFrame frame) {
        return frame.photoView;
    }

    static void placeViewOf(LevelFrame frame, Sprite view, int x, int y, int w, int h) {
        frame.placeView(view, x, y, w, h);
    }

    static void updateFrameAlphaOf(LevelFrame frame) {
        frame.updateFrameAlpha();
    }

    // hides the view when the level is outside the visible range 1-5
    static void hideIfEdge(LevelFrame frame, Sprite view) {
        // The same end-level check the constructor applies.
        if (frame.level <= 0 || frame.level >= 6) {
            view.setVisible(false);
        }
    }

    static int levelOf(LevelFrame frame) {
        return frame.level;
    }

    static LevelFrame selfOf(LevelFrame frame) {
        return frame;
    }

    static int targetLevelOf(LevelFrame frame) {
        return frame.newLevel;
    }

    static Task clearPendingTask(LevelFrame frame) {
        // Always returns null, so a caller can assign the result in the same statement.
        frame.pendingTask = null;
        return null;
    }
}
