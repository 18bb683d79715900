/*
 * A list row that shows an album's title with its item count and, the first time it gains focus,
 * loads up to five photo thumbnails on demand. The constructor builds a translucent background and
 * a wrapped title label, then fixes the row height. onStateChanged creates an ItemPanel on first
 * focus and queues an FqlPhotoQuery with this row as listener. The query's onLoaded callback fills
 * the panel with AlbumPhotoView widgets, and layoutContent places the title and the panel relative
 * to the row's center. handleKey opens the album form, passing whatever photos have arrived so
 * far.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class AlbumRow extends Toggleable implements IntCallback, RequestStatusListener
{
    /**
     * The pending photo query; set when onStateChanged queues it and cleared again in onLoaded.
     */
    private FqlPhotoQuery loader;
    private int height;
    private int avatarSize;

    private ItemPanel contentPanel;
    private int maxItems;
    private Album album;
    /**
     * Set on the first focus so that the photo query is queued at most once per row.
     */
    private boolean loaded;
    private boolean focused;
    private TranslucentRect rowLayout;
    private ScrollingText titleLabel;
    private int titleHeight;
    /**
     * Results of the last successful query; null until one arrives, and passed as is to openForm.
     */
    private Vector photos;
    private boolean showOnline;
    private boolean showMore;

    public AlbumRow(Viewport owner, Album album, String ownerId, int width, boolean selectable, boolean online, boolean more)
    {
        super(owner, selectable);
        this.loader = null;
        this.showOnline = false;
        this.showMore = false;
        this.maxItems = 5;
        this.loaded = false;
        this.focused = false;
        this.showOnline = online;
        this.showMore = more;

        this.rowLayout = new TranslucentRect(this.owner, 0xFFFFFFFF, 1, 1);
        // minX is shifted right by 8, the inverse of the << 8 that layoutContent applies to
        // margins.
        this.rowLayout.setPosition(((Viewport)this.owner).minX >> 8, 0);
        this.addChild(this.rowLayout);

        String title = album.getTitle();
        // Albums of type 1 are titled with a language string, the owner's name and the count; the
        // name comes from the user helper, or from the session user when ownerId is the session
        // user's own uid.
        if (album.type == 1)
        {
            String otherName = "";
            if (ownerId != "")
            {
                FacebookUser otherUser = SessionHandler.getInstance().getHelper().get(ownerId, false);
                if (otherUser!=null)
                    otherName = otherUser.getName(true);
            }
            try
            {
                if (otherName != null && otherName == "")
                {
                    FacebookUser thisUser = SessionHandler.getInstance().getSessionInfo();
                    if (thisUser != null && ownerId != "")
                    {
                        if (thisUser.getUid().equals(ownerId))
                            otherName = thisUser.getName(true);
                    }
                }
            }
            catch (ApiException e)
            {
                e.printStackTrace();
            }
            title = Language.getString(0x5) + " " + otherName + " (" + album.getItemCount() + ")";
            title = CanvasUtil.highlightMatches(title, new String[] { otherName }, "#515151");

        }
        else
        {
            // For other albums the whole original title is highlighted and the count is appended
            // after it.
            String label = title  + " (" + album.getItemCount() + ")";
            title = CanvasUtil.highlightMatches(label, new String[] { title }, "#515151");
        }

        this.titleLabel = new ScrollingText(this.owner, title, Fonts.text, Fonts.title, 10066329);
        this.titleLabel.setWrapOptions(true, true);
        this.titleLabel.setAnchor(20);
        // Subtracts 24 plus the 7-pixel left inset that layoutContent uses for offsetX.
        this.titleLabel.setClipWidth(((Viewport)this.owner).width - 0x18 - 7);
        this.titleLabel.setClipHeight(2);
        this.titleHeight = this.titleLabel.getNodeHeight();
        this.addChild(this.titleLabel);
        this.maxItems = 5;
        this.album = album;
        avatarSize = 36;
        // Worked example: a title 30 high gives 12 + 34 = 46, then 36 + 4 more gives 86, which is
        // above the floor of 50; with no title it is 12 + 40 = 52.
        this.height = 0xC;
        if (this.titleHeight != 0)
        {
            this.height += this.titleHeight + 4;
        }
        if (this.avatarSize != 0)
        {
            this.height += this.avatarSize + 4;
        }
        this.height = Math.max(this.height, 0x32);
        this.rowLayout.setSize(0, this.height);
        this.setSize(((Viewport)this.owner).width, this.height);
    }

    public final void layoutContent(final int width)
    {
        // Offsets are measured from the row's center; a viewport 240 wide gives offsetX = 7 - 120
        // = -113, and an argument of 86 gives offsetY = -43 + 6 + 1 = -36.
        int offsetX = 7 - ((Viewport)this.owner).width / 2;
        int offsetY = -width / 2 + 6;
        offsetY++;
        if (this.titleLabel != null)
        {
            this.titleLabel.setMargins(offsetX << 8, offsetY << 8);
        }
        if (this.contentPanel != null)
        {
            int totalHeight = 0;
            if (this.titleHeight != 0)
            {
                // Places the panel below the title with a 7-pixel gap; + binds tighter than <<, so
                // the whole sum is shifted.
                totalHeight += (this.titleHeight + 7);
            }
            this.contentPanel.setMargins(offsetX << 8, offsetY + totalHeight << 8);
        }
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final int getIndex()
    {
        return this.height;
    }

    public final void setIndex(final int index)
    {
    }

    public final void onFailed(final Request layer)
    {
    }

    public final void onLoaded(final Request layer)
    {
        // Result code 0 is success; on any other code no widgets are added.
        final boolean loaded = layer.getCode() == 0;
        if (loaded)
        {
            this.photos = this.loader.results;
            final Enumeration<Photo> elements = photos.elements();

            while (elements.hasMoreElements())
            {
                final Photo photo = elements.nextElement();
                // At most maxItems thumbnails go into the panel; extra results stay in photos but
                // are not shown.
                if (this.contentPanel != null && ((Group) this.contentPanel.group).children.size() < this.maxItems)
                {
                    // Thumbnails are 36 by 36, the same as the avatarSize reserved in the row
                    // height.
                    final AlbumPhotoView widget = new AlbumPhotoView(this.owner, photo, 0, this.contentPanel, this.focused, 36, 36);
                    widget.setAlignment(20);
                    this.contentPanel.addWidget(widget);
                }
            }
        }
        // Cleared on every call, whatever the result code.
        this.loader = null;
    }

    public final boolean handleKey(final KeyState keyState)
    {
        if (keyState.isActive(16) && this.album != null)
        {
            // photos is still null here if the row was never focused or the query has not
            // succeeded.
            PageController.getInstance().openForm(this.album, this.photos, this.showOnline, this.showMore);
            return true;
        }
        return super.handleKey(keyState);
    }

    public final void onShow(final boolean shown)
    {
        super.onShow(shown);
        SoftKeyBar.getInstance().setLabels(Language.getString(0x82), Language.getString(0x8E), Language.getString(0x73));
    }

    public final void onStateChanged(final int state)
    {
        // State 0 means focused; every state is also forwarded to the panel.
        this.focused = (state == 0);
        if (this.contentPanel != null)
        {
            this.contentPanel.onStateChanged(state);
        }
        if (this.focused && !this.loaded)
        {
            // Set before the query is queued, so focusing the row again never sends a second one.
            this.loaded = true;
            if (this.contentPanel == null)
            {
                (this.contentPanel = new ItemPanel(this.owner, (byte) 0)).setFocusable(false);
                this.addChild(this.contentPanel);
            }
            this.setSize(((Viewport) this.owner).width, this.height);
            // Requests 5 photos, matching maxItems.
            this.loader = new FqlPhotoQuery(this, this.album, 5, showOnline, showMore);
            SessionHandler.getInstance().addRequest(this.loader);
        }
        // State 2 makes the title label rebuild its cached image.
        if (state == 2 && this.titleLabel != null)
        {
            this.titleLabel.invalidateImage();
        }
    }
}
