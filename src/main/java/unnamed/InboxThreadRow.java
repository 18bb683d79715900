package unnamed;

import javax.microedition.lcdui.Image;

/**
 * List row showing an inbox thread summary
 * 
 */
public final class InboxThreadRow extends StatefulItem implements IntCallback, RequestStatusListener {

    /** shared icon showing up in all unread rows */
    private static final Image unreadDot = CanvasUtil.loadImage("/unread_message_dot.png");

    /**
     * Margins below are passed shifted left by 8 bits (pixels × 256), and vertical offsets are
     * measured from the row's centre.
     */
    private int padding = 4;
    private int rowHeight;
    private ScrollingText footerLabel;
    private int textWidth;
    private int footerHeight;
    private ScrollingText titleLabel;

    /** Rendering info */
    private int titleHeight;

    /** Rendering info */
    private ScrollingText subtitleLabel;

    /** Rendering info */
    private int subtitleHeight;

    /** Profile photo */
    private PhotoWidget avatarView;

    /** Thread summary shown by this row */
    private ThreadSummary notification;

    /** Whether the notification has been read yet */
    private boolean unread;

    /** Container holding the separator line */
    private Group container;

    /** Unread marker */
    private AnimatedSprite dotView;
    
    /** Marks notification as read */
    private MarkReadRequest markReadTask;

    /**
     * Creates the row
     * @param parent        The parent container holding rows
     * @param item          The thread summary displayed in this row
     * @param now           The current time
     * @param currentItem   Whether the row starts focused
     */
    public InboxThreadRow(Viewport parent, ThreadSummary item, long now, boolean currentItem) {
        super(parent, currentItem);
        this.notification = item;
        // Only rows with unreadCount above 0 get the dot and the dark text; handleKey clears this
        // once.
        this.unread = this.notification.unreadCount > 0;
        this.markReadTask = null;

        // lastAuthor and its sender must be non-null; otherwise the constructor throws, and
        // InboxPage drops the row.
        InboxMessage mostRecent = this.notification.lastAuthor;
        String name = mostRecent.sender.getName(true);
        String thumbnail = mostRecent.sender.getPicSquare();
        String timestamp = TimeFormatter.format(mostRecent.getTimestamp(), now);
        String subject = this.notification.getSubject();
        String body = mostRecent.getBody();

        // A null or empty picture URL falls back to a silhouette of the same 36×36 size.
        if (thumbnail != null && !thumbnail.equals("")) {
            this.avatarView = new PhotoWidget(this.owner, thumbnail, 0, null, false, 36, 36);
        } else {
            this.avatarView = new PhotoWidget(this.owner, Icons.getSilhouetteImage(36, 36));
        }
        this.avatarView.setAlignment(20);
        this.avatarView.setMargins((((Viewport) this.owner).minX + (this.padding << 1)) << 8, 0);
        this.addChild(this.avatarView);

        // assume title is taking up the whole row
        this.textWidth = this.owner.width - 52 - 10 - (this.padding << 1);

        // add highlighted string
        String txt = name + " - " + timestamp;
        // The only term is the whole "name - time" string, so the entire title is highlighted.
        String title = CanvasUtil.highlightMatches(txt, new String[]{
                txt
        }, "#515151");
        this.titleLabel = new ScrollingText(this.owner, title, Fonts.title, Fonts.text, 0);
        this.titleLabel.setWrapOptions(true, true);
        this.titleLabel.setClipWidth(this.textWidth);
        this.titleLabel.setClipHeight(-1);
        this.titleHeight = this.titleLabel.getNodeHeight();
        this.addChild(this.titleLabel);

        int timestampColor = 0x999999;
        int labelWidth = this.textWidth;
        if (this.unread) {
            // Unread rows draw subject and body in colour 0; handleKey switches them to the same
            // 0x999999 grey used for read rows.
            timestampColor = 0;

            // add unread dot
            this.dotView = new AnimatedSprite(this.owner, unreadDot);
            this.dotView.setAnchor(9);
            // Its vertical margin is replaced at layout time with the subject's, so only this X
            // value lasts.
            this.dotView.setMargins((this.owner.width / 2 - (this.padding << 1) - 10) << 8, 0);
            this.addChild(this.dotView);
            // Subtracts (dot width - 8); for example, a 12 px dot narrows the subject by 4 px.
            labelWidth -= this.dotView.getNodeWidth() - (this.padding << 1);
        }
        this.subtitleLabel = new ScrollingText(this.owner, subject, Fonts.detail, Fonts.text, timestampColor);
        this.subtitleLabel.setClipWidth(labelWidth);
        this.subtitleLabel.setClipHeight(1);
        this.subtitleLabel.setScrollMode(1);
        this.subtitleHeight = this.subtitleLabel.getNodeHeight();
        this.addChild(this.subtitleLabel);

        this.footerLabel = new ScrollingText(this.owner, body, Fonts.title, Fonts.text, timestampColor);
        this.footerLabel.setClipWidth(this.textWidth);
        this.footerLabel.setClipHeight(1);
        this.footerLabel.setScrollMode(1);
        this.footerHeight = this.footerLabel.getNodeHeight();
        this.addChild(this.footerLabel);

        // total row height
        int totalHeight = 12 + this.titleHeight;
        if (this.subtitleHeight != 0) {
            totalHeight += this.subtitleHeight + this.padding;
        }
        if (this.footerHeight != 0) {
            totalHeight += this.footerHeight + this.padding;
        }

        // store item height
        this.rowHeight = totalHeight;

        // The separator goes into container, not into the row itself; callers reach it through
        // getContainer().
        TranslucentRect horizontalLine = new TranslucentRect(this.owner, 0xEBEBEB, this.owner.width, 1);
        // +rowHeight/2 from the centre is the row's bottom edge.
        horizontalLine.setMargins(0, (this.getRowHeight() / 2) << 8);

        // set up container and apply appropriate layout
        this.container = new Group(this.owner);
        this.container.addChild(horizontalLine);

        // Figure out where to start rendering the whole item
        int left = ((Viewport) this.owner).minX + 52;
        // -rowHeight/2 is the top edge; content starts 6 px below it.
        int topOffset = -(this.rowHeight / 2);
        topOffset += 6;

        // layout the avatar and labels
        if (this.avatarView != null) {
            this.avatarView.setAlignment(20);
            // Keeps the X set earlier and sets only the vertical position.
            this.avatarView.setMargins(this.avatarView.marginX, (topOffset + this.padding) << 8);
        }
        topOffset += 1;
        if (this.titleLabel != null) {
            this.titleLabel.setAnchor(20);
            this.titleLabel.setMargins(left << 8, topOffset << 8);
        }
        if (this.subtitleLabel != null) {
            int labelTop = 0;
            // A zero-height title leaves no gap above the subject.
            if (this.titleHeight != 0) {
                labelTop += this.padding + this.titleHeight;
            }
            this.subtitleLabel.setAnchor(20);
            this.subtitleLabel.setMargins(left << 8, (topOffset + labelTop) << 8);
        }
        if (this.dotView != null) {
            // Copies the subject's already shifted marginY, so the dot lines up with the subject
            // line.
            this.dotView.setMargins(this.dotView.marginX, this.subtitleLabel.marginY);
        }
        if (this.footerLabel != null) {
            int labelTop = 0;
            if (this.titleHeight != 0) {
                labelTop += this.padding + this.titleHeight;
            }
            if (this.subtitleHeight != 0) {
                labelTop += this.padding + this.subtitleHeight;
            }

            this.footerLabel.setAnchor(20);
            this.footerLabel.setMargins(left << 8, (topOffset + labelTop) << 8);
        }

        // set the row size and initial state
        this.setSize(this.owner.width, this.rowHeight);
        // State 0 when the row starts focused, 1 otherwise; onStateChanged forwards it to the
        // avatar.
        this.onChanged(currentItem ? 0 : 1);
    }


    /**
     * Gets the container holding the separator line
     *
     * @return the container
     */
    public final Group getContainer() {
        return this.container;
    }


    /**
     * Opens the thread on select and marks it read
     *
     * @param keyMask the key state
     */
    public final boolean handleKey(KeyState keyMask) {
        // The card opens on every select, but the mark-read request is sent only the first time,
        // because unread is cleared right away.
        if (keyMask.isActive(16)) {
            // open the thread
            PageController.getInstance().openCard(this.notification, this.notification.subject == null);

            // mark the thread read on the server
            if(this.unread){
              this.unread = false;
              this.subtitleLabel.setTextColor(0x999999);
              this.footerLabel.setTextColor(0x999999);
              this.markReadTask = new MarkReadRequest(this, this.notification.getThreadId());
              SessionHandler.getInstance().addRequest(this.markReadTask);
              // dotView exists here because it is only created for unread rows.
              this.setChildVisible(this.dotView,false);
              this.dotView = null;
            }
            return true;
        }
        return false;
    }

    public final void onFailed(Request request) {
      // Only this row's own mark-read request is tracked; on failure the row still shows as read.
      if(request == this.markReadTask){
        this.markReadTask = null;
      }
    }
    public final void onLoaded(Request request) {
      if(request == this.markReadTask){
        // A successful mark-read asks the controller for a deferred update.
        PageController.getInstance().updateDeferred(true);
        this.markReadTask = null;
      }
    }
    public final boolean isFocusable() {
        return true;
    }


    /**
     * Announces the open action when the row gets highlighted
     */
    public final void setHighlighted(boolean enabled) {
        if (enabled) {
            SoftKeyBar.getInstance().announce(Language.getString(142));
        }
    }

    public final void onStateChanged(int state) {
        if (this.avatarView != null) {
            this.avatarView.onChanged(state);
        }
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final int getRowWidth() {
        return this.owner.width;
    }

    public final Group getView() {
        return this;
    }
}
