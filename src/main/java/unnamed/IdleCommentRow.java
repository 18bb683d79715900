/*
 * Builds one list row for a comment or a photo post: a framed avatar, a wrapping caption that
 * starts with the poster's name and ends with a relative time, and a background kept in a separate
 * group that is returned as the overlay. Both public constructors feed the private one. The photo
 * variant adds an info bar with zero comment and like counts when the post has neither. The avatar
 * is requested once through ImageCache, rescaled to 30x30 in onLoaded, and requested again only
 * after onChanged(0) clears the request flag. Focus switches the caption's scroll mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IdleCommentRow extends Group implements ListRow, IntCallback, ImageLoadListener {
    private AnimatedSprite photoView;
    private String ownerId;
    private ScrollingText captionText;
    private ImageGridView idleItem;
    private String caption = "";
    private String timeText = "";
    private long timestamp;
    /**
     * Row width and height reported by getNodeWidth and getNodeHeight. They are set only through
     * setAnchor, not measured from the children.
     */
    private int anchorX, anchorY;
    private boolean focused;
    /**
     * Holds only the background and is returned by getAllChildren and getOverlay.
     */
    private Group menu;
    public String ownerName;
    private Group infoBar;
    private boolean leftAligned;
    private Navigator navigator;
    /**
     * Blocks repeated avatar requests. It is set on the first request and cleared only by
     * onChanged(0).
     */
    private boolean avatarRequested;

    private Image thumbnail = null;
    private Image photo = null;

    private ImageGridView frameItem;

    public IdleCommentRow(Navigator navigator, Viewport view, StreamComment item, FacebookUser user,
            boolean wholePage, boolean leftAligned) {
        this(view, navigator, user, item.getTimestamp(), item.getText(), wholePage, leftAligned);
    }

    public IdleCommentRow(Navigator navigator, Viewport view, ContentSource photo, FacebookUser user, boolean wholePage) {
        this(view, navigator, user, photo.getTimestamp(), photo.getText(), wholePage, true);

        // The info bar is built only when the photo has no comments and no likes, so its counts
        // are fixed at "0".
        if ((photo.getCommentCount() == 0) && (photo.getLikeCount() == 0)) {
            infoBar = new PaddedPanel(owner);

            AnimatedSprite commentIcon = new AnimatedSprite(owner, Icons.commentIcon);
            commentIcon.setAnchor(20);
            // Margins are shifted left 8 bits. The comment icon sits 75 px left of the row's right
            // edge, and each later element starts 2 px past the previous one's width, chaining
            // from this x.
            commentIcon.setMargins((owner.width - 75) << 8, 10 << 8);

            ScrollingText commentCountText = new ScrollingText(owner);
            commentCountText.setClipHeight(1);
            commentCountText.setFont(BaseWidget.normalFont);
            commentCountText.setAnchor(20);
            commentCountText.setTextColor(0x939393);
            commentCountText.setText("0");
            commentCountText.setMargins(commentIcon.marginX + ((commentIcon.getNodeWidth() + 2) << 8), 10 << 8);

            AnimatedSprite likeIcon = new AnimatedSprite(owner, Icons.likeIcon);
            likeIcon.setAnchor(20);
            likeIcon.setMargins(commentCountText.marginX + ((commentCountText.getNodeWidth() + 2) << 8), 10 << 8);

            ScrollingText likeCountText = new ScrollingText(owner);
            likeCountText.setClipHeight(1);
            likeCountText.setFont(BaseWidget.normalFont);
            likeCountText.setAnchor(20);
            likeCountText.setTextColor(0x939393);
            likeCountText.setText("0");
            likeCountText.setMargins(likeIcon.marginX + ((likeIcon.getNodeWidth() + 2) << 8), 10 << 8);

            infoBar.addChild(likeIcon);
            infoBar.addChild(likeCountText);
            infoBar.addChild(commentIcon);
            infoBar.addChild(commentCountText);
            addChild(infoBar);

            // The row grows to 53 plus the bar height, and layoutItems is rerun so that
            // captionOffset lifts the contents by half the bar.
            setAnchor(owner.width, 53 + infoBar.getNodeHeight());

            layoutItems();
        }
    }

    private IdleCommentRow(Viewport view, Navigator navigator, FacebookUser user,
                       long timestamp, String text, boolean wholePage, boolean leftAligned) {
        super(view);

        // idleItem is still null here, so this only records the size. The call at the end of the
        // constructor sizes the background.
        setAnchor(view.width, 53);

        this.leftAligned = leftAligned;
        this.timestamp = timestamp;
        // create the background
        menu = new Group(view);
        this.navigator = navigator;

        String userId = "";
        // If the session lookup throws, userId stays empty, so any non-null user gets its uid
        // stored in ownerName.
        try {
            userId = SessionHandler.getInstance().getUserId();
        } catch (ApiException e) {
            e.printStackTrace();
        }

        ownerName = (user == null || user.getUid().equals(userId)) ?
                    "" : user.getUid();

        frameItem = new ImageGridView(owner, ResourceRegistry.find("PhotoFrame"));
        frameItem.setScroll(36, 36);
        addChild(frameItem);
        frameItem.setMargins(-81 << 8, 0 << 8);

        String name = (user == null) ? "" : user.getName(true);

        // With name N and text T the caption becomes "N: T". The name is then passed with a color
        // to highlightMatches.
        if (name != null && !name.equals("")) {
            text = name + ": " + text;
        }

        String[] dynamicWords = new String[1];
        dynamicWords[0] = name;
        text = CanvasUtil.highlightMatches(text, dynamicWords,
                "#515151");

        captionText = new ScrollingText(owner, text, BaseWidget.normalFont,
                BaseWidget.secondaryFont, 0);
        captionText.setWrapOptions(true, true);

        captionText.setClipWidth(150);
        captionText.setClipHeight(3);
        captionText.setScrollMode(1);
        captionText.setScrollLimit(173 - 120);
        captionText.setInitialDelay(2500);
        captionText.setIdleDelay(2500);
        captionText.setDefaultSpeed();
        captionText.setAnchor(20);
        caption = text;
        // timeText is still empty at this point, so this leaves a trailing space until the branch
        // below replaces the text.
        captionText.setText(caption + " " + timeText);
        addChild(captionText);

        long time = SessionHandler.getInstance().getCurrentServerTime();
        if (timestamp > 0) {
            timeText = '\u001b' + "<font color=\"#939393\">" +
                        TimeFormatter.format(timestamp, time) + '\u001b' + "</font>";
            captionText.setText(caption + " " + timeText);
        } else {
            captionText.setText(caption);
        }

        // ownerId holds the picture URL, and onLoaded compares incoming URLs against it.
        ownerId = (user == null) ? "" : user.getPicSquare();

        photoView = new AnimatedSprite(owner, Icons.silhouette32);
        addChild(photoView);

        photoView.setAnchor(3);
        photoView.setMargins(-81 << 8, 0 << 8);

        // Without wholePage, the avatar is requested only after onChanged(0).
        if (wholePage) {
            loadAvatar(ownerId);
        }

        idleItem = new ImageGridView(owner, ResourceRegistry.find("IdleNormalItem"));
        // The background gets depth -10 and lives in menu, not in this group.
        idleItem.setMargins3D(0, 0, -10);
        idleItem.setScroll(owner.width, 53);
        menu.addChild(idleItem);

        // idleItem exists now, so the background gets the row width and a height of 53 - 2 = 51.
        setAnchor(view.width, 53);
        layoutItems();
    }

    /**
     * Requests the avatar again when the image at index 0 has changed.
     */
    public void onChanged(int index) {
        if (index == 0) {
            // The flag must be cleared first, or loadAvatar would ignore the request.
            avatarRequested = false;
            loadAvatar(ownerId);
        }
    }

    private void setAnchor(int width, int height) {
        anchorX = width;
        anchorY = height;

        if (idleItem != null) {
            idleItem.setScroll(anchorX, anchorY - 2);
        }
    }

    private void layoutItems() {
        // Half the info bar height moves the photo, frame and caption up. It is 0 when there is no
        // bar.
        int captionOffset = 0;

        if (infoBar != null) {
            captionOffset = infoBar.getNodeHeight() / 2;
        }

        if (leftAligned) {
            // Shift binds looser than minus, so this is (-20 - captionOffset) << 8.
            captionText.setMargins(-60 << 8, -20 - captionOffset << 8);
            photoView.setMargins(-81 << 8, 0 - captionOffset << 8);
            frameItem.setMargins(-81 << 8, 0 - captionOffset << 8);

            if (infoBar != null) {
                // The info bar's y takes the larger of two values: the photo margin plus half its
                // height, or the caption margin plus its full height.
                int photoY = photoView.marginY + ((photoView.getNodeHeight() / 2) << 8);
                int captionY = captionText.marginY + (captionText.getNodeHeight() << 8);

                if (captionY > photoY) {
                    photoY = captionY;
                }

                infoBar.setMargins(-81 - photoView.getNodeWidth() / 2 << 8,
                    photoY);
            }
        } else {
            // Right-aligned rows put the photo at x 81 and start the caption at -81 minus half the
            // photo width. For example, a width of 32 gives (-97) << 8.
            captionText.setMargins(-81 - photoView.getNodeWidth() / 2 << 8, -22 - captionOffset << 8);
            photoView.setMargins(81 << 8, 0 - captionOffset << 8);
            frameItem.setMargins(81 << 8, 0 - captionOffset << 8);

            if (infoBar != null) {
                int photoY = photoView.marginY + ((photoView.getNodeHeight() / 2) << 8);
                int captionY = captionText.marginY + (captionText.getNodeHeight() << 8);

                if (captionY > photoY) {
                    photoY = captionY;
                }

                infoBar.setMargins(-81 - photoView.getNodeWidth() / 2 << 8,
                    photoY);
            }
        }
    }

    private void loadAvatar(String picUrl) {
        // Requests a 34x34 image, which onLoaded later scales to 30x30. The flag stays set after
        // loading, so repeated calls do nothing.
        if ((picUrl != null) && !avatarRequested) {
            avatarRequested = true;
            ImageCache.getInstance().loadSized(photoView, picUrl, this,
                    34, 34, false, false);
        }
    }

    /** ######### methods implementing the Item interface goes here ###### */

    public boolean onKey(KeyState e) {
        // Keys are never consumed, and handleKey returns the same value.
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public void setFocused(boolean f) {
        if (f) {
            // The scroll mode changes only on a real gain of focus, but the navigator is refreshed
            // on every setFocused(true).
            if (f != focused) {
                captionText.setScrollMode(3);
            }

            navigator.refresh();
        } else {
            // Losing focus returns the caption to mode 1 and reassigns the text it already holds.
            captionText.setScrollMode(1);
            captionText.setText(captionText.getText());
        }

        focused = f;
    }

    public Group getItem() {
        return this;
    }

    public boolean handleKey(KeyState e) {
        return onKey(e);
    }

    public Group getView() {
        return getItem();
    }

    public Group getOverlay() {
        return getAllChildren();
    }

    public boolean isSelectable() {
        return isFocusable();
    }

    public Group getAllChildren() {
        return menu;
    }

    /**
     * Get the height of this item.
     */
    public int getNodeHeight() {
        return anchorY;
    }

    /**
     * Get the width of this item.
     */
    public int getNodeWidth() {
        return anchorX;
    }

    public void onLoaded(String itemUrl) {
        // Only the avatar URL is acted on. The sprite's current frame is scaled to 30x30 and set
        // back as its image, and the frame is reset to 36x36.
        if (itemUrl.equals(ownerId)) {
            photo = photoView.getCurrentFrame();

            ImageScaler scaler = new ImageScaler(photo);
            scaler.setSize(30, 30);
            scaler.rescale();
            thumbnail = scaler.toRgbImage();
            photoView.setImage(thumbnail);
            frameItem.setScroll(36, 36);
        }
    }

    /**
     * Nothing is done here on failure. avatarRequested stays true, so only onChanged(0) retries.
     */
    public void onFailed(String itemUrl) {
    }
}
