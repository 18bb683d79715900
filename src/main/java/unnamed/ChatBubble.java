/*
 * Shows one feed post as a chat bubble: a tiled background, an avatar, a scrolling message that
 * starts with the poster's name in bold coloured markup, a time label, comment and like counts, an
 * optional attachment thumbnail and a roaming marker. bind attaches the bubble to a post and
 * registers it as that post's listener, so onMessage later refreshes the counts and time, while
 * onLoaded and onFailed receive the thumbnail result from the image cache. The contentShown flag
 * drives both visibility and thumbnail loading, so an image is fetched only while content is
 * shown. The selected flag decides whether the translucent look applies and whether the frame
 * square is shown. onEnter hides everything but the background and schedules a pop animation owned
 * by this bubble.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatBubble extends Group implements MessageListener, ImageLoadListener
{
    /**
     * Shared by every bubble and loaded by the static initializer at the end of the class, which
     * runs before any constructor reads it.
     */
    private static Image bubbleImage;
    private ScrollingText messageBox;
    private String title;
    private String body;
    private TiledGrid background;
    private ScrollingText timeLabel;
    /**
     * Post time handed to the time formatter; -1 means no time and blanks the label.
     */
    private long timestamp;
    private AnimatedSprite iconView;
    private AnimatedSprite attachmentIcon;
    private FeedPost post;
    private LoadingIndicator busyIndicator;
    private AnimatedSprite roamingIcon;
    /**
     * Kept apart from the icon's own visibility so setContentShown and setRoaming can each show
     * the icon only when both this and contentShown are true.
     */
    private boolean roaming = false;
    private boolean contentShown;
    private boolean selected;
    private CountsBar countsBar;
    private ImageGridView attachmentSquare;
    /**
     * Attachment icon URL of the bound post, or null when the post has none or an empty one.
     */
    private String attachmentUrl;

    public ChatBubble(Viewport viewport, Panel parent)
    {
        super(viewport);
        messageBox = new ScrollingText(viewport);
        timeLabel = new ScrollingText(viewport);
        timestamp = 0L;
        messageBox.setAnchor(20);
        // Margins are 24.8 fixed-point, so -17920 is -70 pixels and -9216 is -36 pixels.
        messageBox.setMargins(-17920, -9216);
        messageBox.setClipWidth(150);
        messageBox.setScrollLimit(50);
        messageBox.setInitialDelay(2500L);
        messageBox.setIdleDelay(2500L);
        messageBox.setDefaultSpeed();
        messageBox.setScrollMode(2);
        messageBox.setWrapOptions(true, true);
        timeLabel.setClipHeight(1);
        timeLabel.setClipWidth(158);
        timeLabel.setAnchor(20);
        timeLabel.setMargins(-17920, 2560);
        timeLabel.setScrollMode(1);
        timeLabel.setTextColor(9671571);
        background = new TiledGrid(this.viewport);
        SpanDistributor spans = new SpanDistributor();
        spans.addSecond(27 - 12 + 1, 0);
        spans.addSecond(8, 1);
        spans.addSecond(33 - 8, 0);
        spans.addSecond(8, 1);
        spans.addSecond(15, 0);
        spans.addFirst(19 - 9 + 1, 0);
        spans.addFirst(8, 1);
        spans.addFirst(21, 0);
        background.setImage(bubbleImage);
        background.tiles = spans;
        background.needsLayout = true;
        background.setSize(210, 88);
        background.setMargins(0, 0);
        background.setAnchor(3);
        iconView = new AnimatedSprite(this.viewport, Icons.silhouette32);
        iconView.setMargins(-24064, -7680);
        attachmentIcon = new AnimatedSprite(this.viewport);
        attachmentIcon.setAnchor(3);
        attachmentIcon.setMargins(-24064, -1536);
        attachmentSquare = new ImageGridView(this.viewport, ResourceRegistry.find("AttachmentSquare"));
        attachmentSquare.setAnchor(3);
        attachmentSquare.setMargins(-24064, -1536);
        attachmentSquare.setVisible(false);
        busyIndicator = new LoadingIndicator(this.viewport, parent.getScroller(), true, true);
        busyIndicator.setPosition3D(23296, -6912, y + 3);
        roamingIcon = new AnimatedSprite(this.viewport);
        roamingIcon.setAnchor(3);
        roamingIcon.terminate();
        roamingIcon.setImage(CanvasUtil.loadImage("/roaming_icon.png"));
        roamingIcon.setVisible(roaming);
        roamingIcon.setPosition3D(19456, -6912, y + 3);
        countsBar = new CountsBar(viewport);
        // Right-aligns the counts bar: its pixel width is shifted into 24.8 and subtracted from
        // 24576 (96 pixels), so a 30-pixel bar gets an x margin of 66 pixels.
        countsBar.setMargins(24576 - (countsBar.getNodeWidth() << 8), 3072);
        // The time label gets what is left of 158 pixels after the counts bar, e.g. 128 pixels
        // beside a 30-pixel bar.
        timeLabel.setClipWidth(158 - countsBar.getNodeWidth());
        addChild(background);
        addChild(iconView);
        addChild(timeLabel);
        addChild(messageBox);
        addChild(countsBar);
        addChild(attachmentSquare);
        addChild(attachmentIcon);
        addChild(busyIndicator);
        addChild(roamingIcon);
    }

    /**
     * Rebinds a possibly reused bubble to newPost; profile gives the poster's name and may be null
     * (empty title), profiles maps target ids to users, and albums is searched only when the post
     * has no text.
     */
    public final void bind(FeedPost newPost, FacebookUser profile, Hashtable profiles, Hashtable albums)
    {
        // Unregisters from the previous post so onMessage only ever follows the bound post.
        if (post != null)
        {
            post.removeListener(this);
        }

        post = newPost;
        post.addListener(this);
        // Drops any pending load and image left from the previous post so its thumbnail cannot
        // land on this one.
        ImageCache.getInstance().cancel(attachmentIcon);
        attachmentIcon.setImage((Image) null);
        attachmentIcon.setVisible(false);
        attachmentSquare.setVisible(false);
        Object icon = ((PropertyBag) newPost).values.get("attachment_icon");
        // A missing key becomes an empty string and the next line turns an empty string into null,
        // so later checks only need attachmentUrl != null.
        attachmentUrl = icon == null ? "" : (String) icon;
        attachmentUrl = attachmentUrl == null || attachmentUrl.equals("") ? null : attachmentUrl;

        // While content is hidden the load is deferred until setContentShown(true).
        if (attachmentUrl != null && contentShown)
        {
            ImageCache.getInstance().load(attachmentIcon, attachmentUrl, this);
        }

        if (profile != null)
        {
            String postTitle = profile.getName(true);

            // A post to another user gets both names, e.g. "Ann > Bob"; an unknown target id keeps
            // only the poster's name.
            if (newPost.getTargetId() != null)
            {
                FacebookUser targetUser = (FacebookUser) profiles.get(newPost.getTargetId());

                if (targetUser != null)
                {
                    postTitle = postTitle + " > " + targetUser.getName(true);
                }
            }

            setTitle(postTitle);
        }
        else
        {
            setTitle("");
        }

        updateBody(newPost.displayText, newPost.getFirstAttachmentUrl(), albums);
        countsBar.setCount(newPost.commentCount);
        countsBar.setFooterCount(newPost.likeCount);
        // New counts change the bar's width, so the margin and the time label's clip width are
        // recomputed the same way as in the constructor.
        countsBar.setMargins(24576 - (countsBar.getNodeWidth() << 8), 3072);
        timeLabel.setClipWidth(158 - countsBar.getNodeWidth());
        setTimestamp(newPost.getTimestamp());
    }

    private void setTitle(String text)
    {
        title = text;
        refreshText();
    }

    /**
     * An empty post text is replaced by the title of the album whose URL equals the first
     * attachment URL; with no match the body stays empty, and since Hashtable order is unspecified
     * any of several matching albums may win.
     */
    private void updateBody(String bodyString, String firstAttachmentUrl, Hashtable albums)
    {
        body = bodyString;

        if (body.length() == 0 && albums != null)
        {
            Enumeration enumeration = albums.elements();

            do
            {
                if (!enumeration.hasMoreElements())
                {
                    break;
                }

                Album album = (Album) enumeration.nextElement();

                if (album.getUrl().equals(firstAttachmentUrl))
                {
                    body = album.getTitle();
                    break;
                }
            }
            while (true);
        }

        refreshText();
    }

    /**
     * Joins "title body", wraps it at 130 pixels and rebuilds it so that only the title part sits
     * inside the bold colour markup and a line break follows the first line. The first wrapped
     * line decides the case: equal length means the title fills it exactly, shorter means the
     * title continues on the next line, longer means the line also holds the start of the body.
     */
    private void refreshText()
    {
        StringBuffer plainText = new StringBuffer();

        if (title != null && title.length() > 0)
        {
            plainText.append(title);
            plainText.append(" ");
        }

        if (body != null && body.length() > 0)
        {
            plainText.append(body);
        }

        // With neither title nor body the previous content of messageBox is kept.
        if (plainText.toString().length() <= 0)
        {
            return;
        }

        Vector wrappedLines = CanvasUtil.wrapText(plainText.toString(), 130, messageBox
            .getActiveFont(), messageBox.getTextColor(), 0, false, false, 1, true);
        TextLine firstLine = (TextLine) wrappedLines.elementAt(0);
        boolean titleWrapped = false;
        StringBuffer styledText;
        (styledText = new StringBuffer())
            .append("\u001b<font color=\"#0457a0\">\u001b<b>");

        if (firstLine.text.length() == title.length())
        {
            styledText.append(firstLine.text);
            styledText.append("\u001b</b>\u001b</font>");
        }
        else if (firstLine.text.length() < title.length())
        {
            titleWrapped = true;
            styledText.append(firstLine.text);
            styledText.append("\u001b</b>\u001b</font>");
        }
        else if (firstLine.text.length() > title.length())
        {
            // E.g. title "Ann" and first line "Ann Hello world" give bold "Ann" followed by plain
            // " Hello world".
            styledText.append(firstLine.text.substring(0, title.length()));
            styledText.append("\u001b</b>\u001b</font>");
            styledText.append(firstLine.text.substring(title.length()));
        }

        if (titleWrapped)
        {
            // Removes the first line plus one separator character; titleRest then copies as many
            // characters as the title had beyond the first line.
            StringBuffer bodyRest = plainText.delete(0, firstLine.text.length() + 1);
            char[] titleRest = new char[title.length() - firstLine.text.length()];
            bodyRest.getChars(0, titleRest.length, titleRest, 0);

            // A line break is added unless the styled text already ends with one or the remaining
            // title starts with the two characters backslash and n.
            if (!styledText.toString().trim().endsWith("\n") && (titleRest[0] != '\\' || titleRest[1] != 'n'))
            {
                styledText.append("\n");
            }

            styledText.append("\u001b<font color=\"#0457a0\">\u001b<b>");
            styledText.append(titleRest);
            styledText.append("\u001b</b>\u001b</font>");
            styledText.append((Object) plainText.delete(0, titleRest.length));
        }
        else
        {
            // Text after the first line and its separator, trimmed, goes on a new line unless it
            // already starts with one.
            String rest = plainText.delete(0, firstLine.text.length() + 1).toString().trim();

            if (!styledText.toString().trim().endsWith("\n") && !rest.startsWith("\n"))
            {
                styledText.append("\n");
            }

            styledText.append(rest);
        }

        messageBox.configure(styledText.toString(), ChatFonts.TEXT_FONT,
            ChatFonts.FALLBACK_FONT, 0);
        messageBox.setScrollMode(1);
        messageBox.setScrollMode(3);
    }

    /**
     * Scroll steps plus 2500 ms per delay (one for a single line, two for more) plus another 2500
     * ms, in whole seconds: one line adds 5000/1000 = 5, more lines add 7500/1000 = 7 by integer
     * division.
     */
    public final long getDisplaySeconds()
    {
        return messageBox.getScrollSteps() + (2500 * (messageBox.getLineCount() <= 1 ? 1 : 2) + 2500) / 1000;
    }

    private void setTimestamp(long time)
    {
        timestamp = time;

        if (timestamp == -1L)
        {
            timeLabel.setText("");
            return;
        }
        else
        {
            String formattedTime;

            // Formatted with the session's current server time as the reference point.
            formattedTime = TimeFormatter.format(timestamp, SessionHandler.getInstance().getCurrentServerTime());
            timeLabel.configure(formattedTime, ChatFonts.TEXT_FONT, ChatFonts.FALLBACK_FONT, 9671571);
        }
    }

    /**
     * Cancelling this bubble's tasks first keeps an unfinished pop animation from running
     * alongside the new one; setContentShown(false) also hides the background, so it is shown
     * again afterwards, and the timestamp is re-set so the time text is formatted against the
     * current server time.
     */
    public final void onEnter(TaskScheduler taskScheduler)
    {
        taskScheduler.cancelAll(this, true);
        setContentShown(false);
        setTimestamp(timestamp);
        background.setVisible(true);
        taskScheduler.schedule(new BubblePopAnimation(this, viewport), this);
    }

    public final void onLeave(TaskScheduler taskScheduler)
    {
        taskScheduler.cancelAll(this, true);
    }

    /**
     * Selection draws the background, avatar, attachment icon and count icons at alpha 230 and
     * hides the frame square; deselecting clears the alpha and brings the square back only if an
     * attachment image has loaded.
     */
    public final void setSelected(boolean flag)
    {
        selected = flag;

        if (selected)
        {
            SpriteAlpha.setImageAlpha(background, 230);
            SpriteAlpha.setImageAlpha(iconView, 230);
            SpriteAlpha.setImageAlpha(attachmentIcon, 230);
            attachmentSquare.setVisible(false);
        }
        else
        {
            SpriteAlpha.clearImageAlpha(background);
            SpriteAlpha.clearImageAlpha(iconView);
            SpriteAlpha.clearImageAlpha(attachmentIcon);

            if (attachmentIcon.getCurrentFrame() != null)
            {
                attachmentSquare.setVisible(true);
            }
        }

        if (flag)
        {
            SpriteAlpha.setImageAlpha(countsBar.countIcon, 230);
            SpriteAlpha.setImageAlpha(countsBar.footerIcon, 230);
            return;
        }

        SpriteAlpha.clearImageAlpha(countsBar.countIcon);
        SpriteAlpha.clearImageAlpha(countsBar.footerIcon);
    }

    /**
     * A load starts only on a hidden-to-shown change with a URL and no image yet, so repeated
     * calls with true do not restart it; hiding cancels any pending load.
     */
    public final void setContentShown(boolean flag)
    {
        if (attachmentUrl != null && attachmentIcon.getCurrentFrame() == null && flag &&
            flag != contentShown)
        {
            ImageCache.getInstance().load(attachmentIcon, attachmentUrl, this);
        }
        else if (!flag)
        {
            ImageCache.getInstance().cancel(attachmentIcon);
        }

        contentShown = flag;
        background.setVisible(contentShown);
        iconView.setVisible(contentShown);
        timeLabel.setVisible(contentShown);
        messageBox.setVisible(contentShown);

        // An icon with no image is never made visible here; onLoaded shows it once the image
        // arrives.
        if (attachmentIcon.getCurrentFrame() != null || !contentShown)
        {
            attachmentIcon.setVisible(contentShown);
        }

        // Reads as (image loaded and not selected) or hidden: every hide hides the square, but it
        // is shown only around a loaded image of an unselected bubble.
        if (attachmentIcon.getCurrentFrame() != null && !selected || !contentShown)
        {
            attachmentSquare.setVisible(contentShown);
        }

        busyIndicator.setVisible(contentShown);
        roamingIcon.setVisible(contentShown && roaming);
        countsBar.countIcon.setVisible(contentShown);
        countsBar.footerIcon.setVisible(contentShown);
        countsBar.countText.setVisible(contentShown);
        countsBar.footerText.setVisible(contentShown);

        if (contentShown)
        {
            messageBox.setScrollMode(3);
            return;
        }
        else
        {
            // Hiding puts the message in scroll mode 2 and sets its current text again.
            ImageCache.getInstance().cancel(attachmentIcon);
            messageBox.setScrollMode(2);
            messageBox.setText(messageBox.getText());
            return;
        }
    }

    /**
     * Refreshes only counts and time, not the title or body; notices about any other post are
     * ignored.
     */
    public final void onMessage(PropertyBag changedPost)
    {
        if (post == changedPost)
        {
            countsBar.setCount(post.commentCount);
            countsBar.setFooterCount(post.likeCount);
            countsBar.setMargins(24576 - (countsBar.getNodeWidth() << 8), 3072);
            timeLabel.setClipWidth(158 - countsBar.getNodeWidth());
            setTimestamp(post.getTimestamp());
        }
    }

    /**
     * A selected bubble shows the image at alpha 128; the square is 10 pixels larger than the
     * image in each dimension (48x48 around 38x38) and is shown only when content is visible and
     * the bubble is not selected.
     */
    public final void onLoaded(String url)
    {
        if (selected)
        {
            SpriteAlpha.setImageAlpha(attachmentIcon, 128);
        }

        attachmentIcon.setVisible(contentShown);
        attachmentSquare.setSize(attachmentIcon.getNodeWidth() + 10, attachmentIcon.getNodeHeight() + 10);
        attachmentSquare.setVisible(contentShown && !selected);
    }

    /**
     * A failed load leaves the icon without an image, so the icon and its square stay hidden.
     */
    public final void onFailed(String url)
    {
    }

    public final void setRoaming(boolean flag)
    {
        roaming = flag;
        roamingIcon.setVisible(contentShown && roaming);
    }

    public final void setHighlighted(boolean flag)
    {
        messageBox.setScrollMode(flag ? 3 : 1);
    }

    /**
     * Static accessor that lets other classes in the package reach the private background grid.
     */
    static TiledGrid getBackground(ChatBubble chatBubble)
    {
        return chatBubble.background;
    }

    static
    {
        bubbleImage = CanvasUtil.loadImage("/bubble.png");
    }
}
