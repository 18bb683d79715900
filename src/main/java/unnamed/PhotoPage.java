/*
 * Full-screen album viewer that pages through photos with navigation keys and switches between a
 * picture mode (viewMode 0) and a details mode (viewMode 1). Details mode shows a scrolling list
 * of caption and comments plus a comment input. photos holds one slot per album photo, with null
 * for photos not loaded yet, and PhotoQueryRequest fills these slots in batches. commentCounts
 * caches one count per index, with -1 meaning unknown. Requests are queued on SessionHandler and
 * answer through onLoaded and onFailed, which clear the matching pending field and redraw through
 * showCurrentPhoto. The id-only constructor shows nothing until setDirty(true) has fetched the
 * album.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoPage extends FramedWidget implements RequestStatusListener, Paintable {
    private final int screenWidth;
    /**
     * Height left for the photo: viewport height minus the soft key bar and the title bar image.
     */
    private final int contentHeight;
    private AlbumFetcher photoFetch;
    private PhotoCommentsLoader commentFetch;
    private Album album;
    private Vector photos;
    private Vector comments;
    /**
     * One Integer per photo index; -1 means the comment count has not been fetched yet, so
     * showCurrentPhoto requests it.
     */
    private Vector commentCounts;
    private long timestamp;
    private AlbumPhotoView photoView;
    private final ActionMenu actionMenu;
    /**
     * Id of the displayed photo, used both to fetch its comments and to post a new comment.
     */
    private String currentPhotoId;
    private int currentIndex;
    /**
     * 1 after moving forward and 0 after moving back; prefetchPhotos grows its batch in this
     * direction.
     */
    private int direction;
    private PhotoQueryRequest photoLoad;
    /**
     * 0 shows only the picture; 1 shows the details list with comments and the comment input.
     */
    private int viewMode;
    private ScrollableList photoPager;
    private TextInputPanel commentInput;
    private String albumId;
    private String albumName;
    private static final Image titleBarImage = CanvasUtil.loadImage("/fullscreen-titlebar.png");
    private static final Image commentIcon = CanvasUtil.loadImage("/albumview_comment.png");
    /**
     * Set to 0 when a navigation key moves the index; handleKeyEvent resets it to 1 and schedules
     * a transition once no navigation key is held.
     */
    private int lastSwipeState;
    private int pendingSwipe;
    private Task pendingTransition;
    /**
     * Slide task for the current move. While it is non-null, further moves do not start another
     * slide; showCurrentPhoto sets it back to null.
     */
    private Task slideEffect;
    private boolean canEdit;
    private boolean showAllComments;
    private int photoCount;

    public PhotoPage(Viewport viewport, int x, Album album, Vector photos, long timestamp, boolean canEdit, boolean allowComments) {
        super(viewport, true);
        this.direction = 1;
        this.viewMode = 0;
        this.lastSwipeState = 1;
        this.pendingSwipe = 1;
        this.slideEffect = null;
        this.contentHeight = ((Viewport) this.owner).height - SoftKeyBar.getInstance().getHeight() - titleBarImage.getHeight();
        this.screenWidth = this.owner.width;
        this.canEdit = canEdit;
        this.showAllComments = allowComments;
        this.album = album;
        this.photos = photos;
        this.photoCount = album.getPhotoCount();
        this.timestamp = timestamp;
        if (this.photos == null) {
            this.photos = new Vector();
        }
        // Pads the list with null slots up to the album count so that every index can be
        // addressed. For example, 3 given photos in a 12-photo album gain 9 nulls, which are
        // loaded later on demand.
        if (this.photoCount > this.photos.size()) {
            int delta = this.photoCount - this.photos.size();
            for (int i = 0; i < delta; i++) {
                this.photos.addElement(null);
            }
        }
        this.commentCounts = new Vector();
        for (int i2 = 0; i2 < this.photoCount; i2++) {
            this.commentCounts.addElement(new Integer(-1));
        }
        setActive(false);
        // The menu is told whether there is more than one photo to page through.
        this.actionMenu = new ActionMenu(this, this.owner, this.photoCount > 1);
    }

    public PhotoPage(Viewport viewport, int id, String albumId, String albumName, long timestamp) {
        super(viewport, true);
        this.direction = 1;
        this.viewMode = 0;
        this.lastSwipeState = 1;
        this.pendingSwipe = 1;
        this.slideEffect = null;
        this.contentHeight = ((Viewport) this.owner).height - SoftKeyBar.getInstance().getHeight() - titleBarImage.getHeight();
        this.screenWidth = this.owner.width;
        this.canEdit = false;
        this.showAllComments = false;
        this.albumId = albumId;
        this.albumName = albumName;
        this.photos = null;
        this.timestamp = timestamp;
        setActive(false);
        // photoCount starts at 50 here and is replaced by the album's real count when AlbumFetcher
        // answers in onLoaded.
        this.photoCount = 50;
        if (this.photos != null && this.photoCount > this.photos.size()) {
            int delta = this.photoCount - this.photos.size();
            for (int i = 0; i < delta; i++) {
                this.photos.addElement(null);
            }
        }
        this.commentCounts = new Vector();
        for (int i2 = 0; i2 < this.photoCount; i2++) {
            this.commentCounts.addElement(new Integer(-1));
        }
        this.actionMenu = new ActionMenu(this, this.owner, this.photoCount > 1);
    }

    public final void setLayer(int layer) {
        super.setLayer(layer);
        if (this.actionMenu != null) {
            // The menu sits three layers above the page so that it draws over it.
            this.actionMenu.setLayer(layer + 3);
        }
    }

    /**
     * Builds the view for the current index and mode. It does nothing while photos is null, and it
     * expects currentIndex to lie within the list.
     */
    public final void showCurrentPhoto() {
        if (this.photos != null) {
            Photo currentPhoto = (Photo) this.photos.elementAt(this.currentIndex);
            this.actionMenu.setLabel(new StringBuffer().append(Language.getString(4)).append(" ").append(this.currentIndex + 1).append(" ").append(Language.getString(3)).append(" ").append(this.photos.size()).toString());
            // A list exists only after details mode was shown, so it and the comment input are
            // torn down before either mode is rebuilt.
            if (this.photoPager != null) {
                this.photoPager.dispose();
                removeChild(this.photoPager.items.node, true);
                this.photoPager = null;
                if (this.commentInput != null) {
                    removeChild((BaseWidget) this.commentInput, true);
                    removeChild(this.commentInput.group, true);
                    this.commentInput = null;
                }
            }
            if (currentPhoto == null) {
                // An unloaded slot starts a batch fetch; onLoaded fills the slots and calls this
                // method again.
                prefetchPhotos(this.currentIndex);
            } else if (this.viewMode == 0) {
                if (this.photoView != null) {
                    this.photoView.setActive(true);
                }
                this.slideEffect = null;
                // One AlbumPhotoView is created and then reused, with later photos swapped in
                // through setContent.
                if (this.photoView == null) {
                    this.photoView = new AlbumPhotoView(this.owner, currentPhoto, 2, this, this.dirty, this.screenWidth, this.contentHeight);
                    this.photoView.setAlignment(3);
                    // Vertical margins are in 8-bit fixed point. With a 40 px soft key bar and a
                    // 20 px title bar, (20 << 8) / 2 = 2560 is subtracted, which shifts the
                    // picture 10 px.
                    this.photoView.setMargins(this.photoView.marginX, this.photoView.marginY - ((SoftKeyBar.getInstance().getHeight() - titleBarImage.getHeight()) << 8) / 2);
                    this.photoView.terminate();
                    addChild(this.photoView);
                } else {
                    this.photoView.setPosition(0, this.photoView.y);
                    this.photoView.setContent(currentPhoto);
                    this.photoView.onChanged(0);
                }
                this.currentPhotoId = currentPhoto.getPhotoId();
                int commentCount = ((Integer) this.commentCounts.elementAt(this.currentIndex)).intValue();
                // A cached count is shown directly; only an unknown count (-1) triggers a network
                // fetch.
                if (commentCount == -1) {
                    requestComments();
                } else {
                    this.actionMenu.setCommentCount(commentCount);
                }
            } else if (this.viewMode == 1) {
                if (this.photoView != null) {
                    this.photoView.setActive(false);
                }
                // The comment input is created only while online; offline, the list takes the full
                // height.
                if (PageController.getInstance().isOnline()) {
                    this.commentInput = new TextInputPanel(this.owner, this.owner.width, Language.getString(25), Language.getString(22), 1024, Fonts.text, Fonts.text, 3);
                    this.commentInput.setSoftKeys(SoftKeyBar.getInstance(), Language.getString(119));
                    ((LayoutNode) this.commentInput).terminate();
                }
                int height = (((Viewport) this.owner).height - SoftKeyBar.getInstance().getHeight()) - titleBarImage.getHeight();
                if (this.commentInput != null) {
                    height -= ((BaseWidget) this.commentInput).getHeight();
                }
                this.photoPager = new ScrollableList(this.owner, this.scrollBar, getScreen(), titleBarImage.getHeight(), height);
                this.photoPager.items.node.setMargins(0, 0);
                addChild(this.photoPager.items.node);
                String titleLabel = currentPhoto.getCaption();
                // Combines album title and caption, for example "Trip - Beach". An empty caption
                // gives the album title alone, and a missing album title leaves the caption as it
                // is.
                if (this.album != null && this.album.getTitle() != null && !this.album.getTitle().equals("")) {
                    if (!"".equals(titleLabel)) {
                        titleLabel = new StringBuffer().append(this.album.getTitle()).append(" - ").append(titleLabel).toString();
                    } else {
                        titleLabel = this.album.getTitle();
                    }
                }
                UserInfoPanel panel = new UserInfoPanel(this.owner, currentPhoto, titleLabel, this.currentIndex + 1, this.photos.size());
                panel.onChanged(this.dirty ? 0 : 1);
                this.currentPhotoId = currentPhoto.getPhotoId();
                this.photoPager.addItem(panel);
                this.photoPager.scrollToFirst();
                // Comments already fetched in picture mode are listed at once; otherwise they are
                // requested and onLoaded adds them when they arrive.
                if (this.comments != null) {
                    showComments();
                }
                int commentCount = ((Integer) this.commentCounts.elementAt(this.currentIndex)).intValue();
                if (commentCount != -1) {
                    this.actionMenu.setCommentCount(commentCount);
                }
                if (this.comments == null) {
                    requestComments();
                }
            }
        }
    }

    /**
     * Loads up to five consecutive missing photos starting at index and extending in the current
     * direction. Forward from 3 with slots 4 and 5 empty and slot 6 loaded gives count 3 and start
     * 3. Backward from 7 with slots 6 to 3 empty stops at count 5 and starts at 3.
     */
    private void prefetchPhotos(int index) {
        int count = 1;
        int startIndex = index;
        if (this.direction == 1) {
            for (int i = index + 1; i < this.photoCount && count < 5 && this.photos.elementAt(i) == null; i++) {
                count++;
            }
        } else {
            for (int i2 = index - 1; i2 >= 0 && count < 5 && this.photos.elementAt(i2) == null; i2--) {
                count++;
            }
            startIndex = index - (count - 1);
        }
        // The Album object is preferred; with neither an album nor an album id, no request is
        // made.
        if (this.album != null) {
            this.photoLoad = new PhotoQueryRequest(this, this.album, startIndex, count);
        } else if (this.albumId == null) {
            return;
        } else {
            this.photoLoad = new PhotoQueryRequest(this, this.albumId, startIndex, count);
        }
        SessionHandler.getInstance().addRequest(this.photoLoad);
    }

    private void requestComments() {
        // Only one comment fetch runs at a time; navigation cancels the pending one so that the
        // new photo can request its own.
        if (this.commentFetch == null) {
            this.commentFetch = new PhotoCommentsLoader(this, this.currentPhotoId);
            SessionHandler.getInstance().addRequest(this.commentFetch);
        }
    }

    private void setViewMode(int newMode) {
        // Mode changes are ignored until the photo list exists.
        if (this.photos != null) {
            this.viewMode = newMode;
            showCurrentPhoto();
        }
    }

    public final void release() {
        if (this.actionMenu != null) {
            if (this.actionMenu.isActive()) {
                this.actionMenu.setActive(true);
            } else {
                this.actionMenu.dismiss();
            }
        }
        super.release();
    }

    protected final void onDispose() {
        super.onDispose();
        if (this.actionMenu != null) {
            this.actionMenu.setActive(false);
        }
    }

    public final void layoutChildren() {
        super.layoutChildren();
        if (this.actionMenu != null) {
            // Positions the menu half a screen left of and above the page's position, converting
            // pixels to 8-bit fixed point.
            this.actionMenu.setPosition(this.x - ((this.owner.width / 2) << 8), this.y - ((((Viewport) this.owner).height / 2) << 8));
        }
    }

    public final void showHint() {
        this.actionMenu.prevButton.setActive(true);
        this.actionMenu.nextButton.setActive(true);
        String centerLabel = "";
        // The centre soft key gets a label only in picture mode, where key bit 16 opens the
        // details view.
        if (this.viewMode == 0) {
            centerLabel = Language.getString(119);
        }
        SoftKeyBar.getInstance().setLabels("", centerLabel, Language.getString(115));
    }

    private void cancelPhotoFetch() {
        if (this.photoFetch != null) {
            SessionHandler.getInstance().removeRequest(this.photoFetch);
            this.photoFetch = null;
        }
    }

    // The comments asked for belong to the photo that is being left
    private void cancelCommentFetch() {
        if (this.commentFetch != null) {
            SessionHandler.getInstance().removeRequest(this.commentFetch);
            this.commentFetch = null;
        }
    }

    public final void onBackgrounded() {
    }

    public final void handleKeyEvent(KeyState keys) {
        // The menu sees every key event unless the album is known to hold exactly one photo.
        if (this.actionMenu != null && (this.photos == null || this.photos.size() != 1)) {
            this.actionMenu.onEvent(keys);
        }
        // Key bit 4 while typing leaves the input, returns focus to the list and scrolls to its
        // end.
        if (keys.isActive(4) && this.commentInput != null && this.commentInput.isEditing()) {
            this.commentInput.setFocused(false);
            this.photoPager.setSelectorActive(true);
            this.photoPager.scrollToLast();
        } else if (this.commentInput == null || !this.commentInput.isEditing() || !this.commentInput.handleKey(keys)) {
            // Key bit 8 on the last list row moves focus down into the comment input.
            if (keys.isActive(8) && this.commentInput != null && this.photoPager != null && this.photoPager.items.selectedIndex == this.photoPager.getItemCount() - 1) {
                this.commentInput.setFocused(true);
                this.photoPager.setSelectorActive(false);
            } else if (keys.isActive(8388608)) {
                // This key closes the page from picture mode, and from details mode returns to
                // picture mode.
                if (this.viewMode == 0) {
                    keys.addReleased(8388608);
                    keys.tick();
                    close(false);
                } else if (this.viewMode == 1) {
                    setViewMode(0);
                    showHint();
                }
            } else if (keys.isActive(2) && this.photoCount > 1 && (this.commentInput == null || !this.commentInput.isVisible() || !this.commentInput.isEditing())) {
                if (this.photos != null && this.photos.size() != 1) {
                    cancelTransition();
                    cancelCommentFetch();
                    this.lastSwipeState = 0;
                    if (this.actionMenu != null) {
                        this.actionMenu.setCommentCount(0);
                    }
                    this.direction = 1;
                    // Moving past the last photo wraps back to index 0.
                    if (this.currentIndex + 1 >= this.photoCount) {
                        if (this.currentIndex != 0) {
                            this.currentIndex = 0;
                        } else {
                            return;
                        }
                    } else {
                        this.currentIndex++;
                    }
                    // The index changes here, but the photo itself is not redrawn; only the label,
                    // the hint and a new slide effect are updated.
                    if (this.photos != null) {
                        this.actionMenu.setLabel(new StringBuffer().append(Language.getString(4)).append(" ").append(this.currentIndex + 1).append(" ").append(Language.getString(3)).append(" ").append(this.photos.size()).toString());
                    }
                    if (this.photoView != null) {
                        this.photoView.onChanged(1);
                    }
                    showHint();
                    if (this.slideEffect == null) {
                        this.slideEffect = new ButtonStripRight(this, this.owner, (-this.owner.width) << 8);
                        getScreen().schedule(this.slideEffect, null);
                    }
                }
            } else if (!keys.hasPressed(2) && this.pendingSwipe == 0) {
                if (this.photos != null && this.photos.size() != 1) {
                    this.pendingSwipe = 1;
                    scheduleTransition();
                }
            } else if (keys.isActive(1) && this.photoCount > 1 && (this.commentInput == null || !this.commentInput.isVisible() || !this.commentInput.isEditing())) {
                if (this.photos != null && this.photos.size() != 1) {
                    cancelTransition();
                    cancelCommentFetch();
                    this.lastSwipeState = 0;
                    if (this.actionMenu != null) {
                        this.actionMenu.setCommentCount(0);
                    }
                    this.direction = 0;
                    // Moving back from index 0 wraps to the last photo.
                    if (this.currentIndex - 1 < 0) {
                        this.currentIndex = this.photoCount - 1;
                    } else {
                        this.currentIndex--;
                    }
                    if (this.photos != null) {
                        this.actionMenu.setLabel(new StringBuffer().append(Language.getString(4)).append(" ").append(this.currentIndex + 1).append(" ").append(Language.getString(3)).append(" ").append(this.photos.size()).toString());
                    }
                    if (this.photoView != null) {
                        this.photoView.onChanged(1);
                    }
                    showHint();
                    if (this.slideEffect == null) {
                        this.slideEffect = new ButtonStripLeft(this, this.owner, this.owner.width << 8);
                        getScreen().schedule(this.slideEffect, null);
                    }
                }
            } else if (keys.hasPressed(1) || this.lastSwipeState != 0) {
                if (keys.isActive(16) && this.viewMode == 0) {
                    setViewMode(1);
                } else if (keys.isActive(16) && this.commentInput != null && this.commentInput.isEditing() && this.photoFetch == null && this.commentFetch == null && this.commentInput.getText() != null && !this.commentInput.getText().equals("")) {
                    keys.addReleased(16);
                    keys.tick();
                    String commentText = this.commentInput.getText();
                    if (!(commentText == null || commentText.equals(""))) {
                        AddPhotoCommentRequest addPhotoCommentRequest = new AddPhotoCommentRequest(this, this.currentPhotoId, commentText);
                        // Priority 25 for the posted comment; how SessionHandler orders requests
                        // by priority is not shown here.
                        addPhotoCommentRequest.priority = 25;
                        SessionHandler.getInstance().addRequest(addPhotoCommentRequest);
                        if (this.comments == null) {
                            this.comments = new Vector();
                        }
                        FacebookUser ownProfile = null;
                        try {
                            ownProfile = SessionHandler.getInstance().getSessionInfo();
                        } catch (Exception e) {
                        }
                        // The new comment is added locally with the user's own profile and the
                        // time in seconds, so the count updates without waiting for a reload;
                        // without a profile, only the request is sent.
                        if (ownProfile != null) {
                            this.comments.addElement(new PhotoComment(this.currentPhotoId, ownProfile, commentText, System.currentTimeMillis() / 1000));
                            this.actionMenu.setCommentCount(this.comments.size());
                            this.commentCounts.setElementAt(new Integer(this.comments.size()), this.currentIndex);
                        }
                    }
                    setViewMode(0);
                    showHint();
                } else if ((this.commentInput == null || !this.commentInput.isEditing()) && this.photoPager != null && this.viewMode == 1) {
                    // In details mode, any remaining keys scroll the list.
                    this.photoPager.handleEvent(keys);
                }
            } else if (this.photos != null && this.photos.size() != 1) {
                this.lastSwipeState = 1;
                scheduleTransition();
            }
        }
    }

    /**
     * Clearing the matching field lets a later call issue the request again; unknown requests are
     * ignored.
     */
    public final void onFailed(Request request) {
        if (request == this.photoFetch) {
            this.photoFetch = null;
        } else if (request == this.commentFetch) {
            this.commentFetch = null;
        } else if (request == this.photoLoad) {
            this.photoLoad = null;
        }
    }

    public final void onLoaded(Request request) {
        if (request == this.photoFetch) {
            this.photoFetch = null;
        } else if (request == this.commentFetch) {
            this.commentFetch = null;
        } else if (request == this.photoLoad) {
            this.photoLoad = null;
        } else if (request instanceof PhotoCommentsLoader) {
            // comments of a photo no longer shown
            return;
        }
        // The timestamp is updated from the request even when it failed, and is then used as the
        // reference time for comment rows.
        int code = request.getCode();
        this.timestamp = request.getTimestamp();
        if (code != 0) {
            return;
        }
        if (request instanceof AlbumFetcher) {
            // Only the first album returned is examined, and it is used only if its id matches the
            // one this page was opened with.
            AlbumFetcher fetcher = (AlbumFetcher) request;
            Enumeration albums = fetcher.albums.elements();
            Album loadedAlbum = (Album) albums.nextElement();
            if (loadedAlbum.getAlbumId().equals(this.albumId)) {
                this.album = loadedAlbum;
                this.photoCount = this.album.getPhotoCount();
                // Rebuilds all-null photo slots and unknown counts for the real album size.
                // showCurrentPhoto then finds slot currentIndex empty and starts a prefetch. An
                // empty album shows nothing.
                if (this.photoCount > 0) {
                    this.photos = new Vector();
                    if (this.photoCount > this.photos.size()) {
                        int delta = this.photoCount - this.photos.size();
                        for (int i = 0; i < delta; i++) {
                            this.photos.addElement(null);
                        }
                    }
                    this.commentCounts = new Vector();
                    for (int i2 = 0; i2 < this.photoCount; i2++) {
                        this.commentCounts.addElement(new Integer(-1));
                    }
                    showCurrentPhoto();
                }
            }
        } else if (request instanceof PhotoCommentsLoader) {
            this.comments = ((PhotoCommentsLoader) request).comments;
            this.actionMenu.setCommentCount(this.comments.size());
            // The count is stored for currentIndex, which is the photo the fetch was issued for,
            // because navigating cancels the pending fetch.
            this.commentCounts.setElementAt(new Integer(this.comments.size()), this.currentIndex);
            if (this.viewMode == 1) {
                showComments();
            }
        } else if (request instanceof PhotoQueryRequest) {
            PhotoQueryRequest photoQueryRequest = (PhotoQueryRequest) request;
            Vector loadedPhotos = photoQueryRequest.photos;
            // Loaded photos go into consecutive slots starting at the request's offset; for
            // example, offset 3 with 5 photos fills slots 3 to 7.
            int index = photoQueryRequest.offset;
            for (int i2 = 0; i2 < loadedPhotos.size(); i2++) {
                this.photos.setElementAt(loadedPhotos.elementAt(i2), index + i2);
            }
            showCurrentPhoto();
        }
    }

    public final void onFocusGained() {
    }

    public final void onFocusChanged(boolean focused) {
    }

    /**
     * When the page becomes dirty, the first matching case applies: the picture is refreshed, or
     * the list rows are refreshed, or the album is fetched if it came only as an id and is not
     * fully sized, or the current photo is shown. When it stops being dirty, pending album and
     * comment fetches are dropped.
     */
    public final void setDirty(boolean dirty) {
        super.setDirty(dirty);
        if (dirty) {
            if (this.photoView != null) {
                this.photoView.onChanged(0);
            } else if (this.photoPager != null) {
                for (int i = 0; i < this.photoPager.getItemCount(); i++) {
                    ListRow item = this.photoPager.getItem(i);
                    if (item instanceof IntCallback) {
                        ((IntCallback) item).onChanged(0);
                    }
                }
            } else if (this.albumId != null && (this.photos == null || this.photos.size() != this.photoCount)) {
                cancelPhotoFetch();
                this.photoFetch = new AlbumFetcher(this, this.albumName, this.albumId, this.canEdit, this.showAllComments);
                SessionHandler.getInstance().addRequest(this.photoFetch);
            } else if (this.photos != null) {
                showCurrentPhoto();
            }
        } else {
            cancelPhotoFetch();
            if (this.commentFetch != null) {
                SessionHandler.getInstance().removeRequest(this.commentFetch);
                this.commentFetch = null;
            }
        }
    }

    private void scheduleTransition() {
        // At most one transition is pending; a new one replaces the old one.
        cancelTransition();
        this.pendingTransition = getScreen().schedule(new SplashFinishTask(this, this.owner), null);
    }

    private void cancelTransition() {
        if (this.pendingTransition != null) {
            // The task is marked visible before it is unscheduled, and the picture is refreshed
            // even when nothing was pending.
            this.pendingTransition.visible = true;
            getScreen().unschedule(this.pendingTransition);
            this.pendingTransition = null;
        }
        if (this.photoView != null) {
            this.photoView.onChanged(1);
        }
    }

    public final void onHide() {
        cancelTransition();
        super.onHide();
    }

    /**
     * Takes a 1-based position; values of 0 or below are ignored. For example, 3 selects index 2,
     * while 5 in a 2-photo list falls back to 0. photos must already be set.
     */
    public final void setCurrentIndex(int newIndex) {
        if (newIndex > 0) {
            this.currentIndex = newIndex - 1;
            int count = this.photos.size();
            if (this.currentIndex >= count) {
                this.currentIndex = 0;
            }
        }
    }

    public final void updateInput() {
        if (this.commentInput != null) {
            this.commentInput.cancelEditing();
        }
    }

    // The photo changed its size
    public final void relayout() {
        this.owner.markDirty();
    }

    // Accessors for the slide and swipe tasks
    static AlbumPhotoView getPhotoView(PhotoPage page) {
        return page.photoView;
    }

    static Task getSlideEffect(PhotoPage page) {
        return page.slideEffect;
    }

    /**
     * With comments null, the next details view requests them again instead of listing old ones.
     */
    static void clearComments(PhotoPage page) {
        page.comments = null;
    }

    /**
     * Lets a finished transition forget itself, so that cancelTransition does not try to
     * unschedule it.
     */
    static void clearPendingTransition(PhotoPage page) {
        page.pendingTransition = null;
    }

    /**
     * Adds one row per comment and then attaches the comment input. It runs only in details mode
     * with a list, comments and photos all present.
     */
    private void showComments() {
        if (this.viewMode == 1 && this.photoPager != null && this.comments != null && this.photos != null) {
            Enumeration e = this.comments.elements();
            while (e.hasMoreElements()) {
                PhotoComment post = (PhotoComment) e.nextElement();
                ListRow row = null;
                // Comments by the photo's owner get a UserItem row and all others a GroupItem row.
                if (this.photos == null || !((Photo) this.photos.elementAt(this.currentIndex)).getOwner().equals(post.getFrom())) {
                    row = new GroupItem(this.owner, post, this.dirty, this.timestamp);
                } else {
                    row = new UserItem(this.owner, post, this.timestamp, this.dirty);
                }
                this.photoPager.addItem(row);
            }
            // The view scrolls to the newest comment before the input is attached below the list.
            this.photoPager.scrollToLast();
            if (this.commentInput != null) {
                ((LayoutNode) this.commentInput).setPosition(((LayoutNode) this.commentInput).x, ((((((Viewport) this.owner).height / 2) - (((BaseWidget) this.commentInput).getHeight() / 2)) - SoftKeyBar.getInstance().getHeight()) << 8));
                this.commentInput.group.terminate();
                // The input is placed, in 8-bit fixed point, at half the viewport height minus
                // half its own height minus the soft key bar. For example, 320/2 - 40/2 - 30 = 110
                // px gives 28160, and the input's group is moved to the same point.
                this.commentInput.group.setPosition(((LayoutNode) this.commentInput).x, ((LayoutNode) this.commentInput).y);
                addChild(this.commentInput.group);
                addChild((BaseWidget) this.commentInput);
                this.commentInput.setFocused(true);
                this.photoPager.setSelectorActive(false);
            }
        }
    }

}
