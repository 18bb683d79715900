package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatBubble extends Group implements MessageListener, ConversationListener
{
    private static Image bubbleImage;
    private ScrollingText messageBox;
    private String title;
    private String body;
    private TiledGrid background;
    private ScrollingText timeLabel;
    private long timestamp;
    private AnimatedSprite iconView;
    private AnimatedSprite attachmentIcon;
    private FeedPost conversation;
    private LoadingIndicator avatar;
    private AnimatedSprite roamingIcon;
    private boolean roaming = false;
    private boolean visible3;
    private boolean selected;
    private CountsBar statusBar;
    private ImageGridView attachmentSquare;
    private String attachmentUrl;

    public ChatBubble(Viewport viewport, Panel parent)
    {
        super(viewport);
        messageBox = new ScrollingText(viewport);
        timeLabel = new ScrollingText(viewport);
        timestamp = 0L;
        messageBox.setAnchor(20);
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
        avatar = new LoadingIndicator(this.viewport, parent.getScroller(), true, true);
        avatar.setPosition3D(23296, -6912, y + 3);
        roamingIcon = new AnimatedSprite(this.viewport);
        roamingIcon.setAnchor(3);
        roamingIcon.terminate();
        roamingIcon.setImage(CanvasUtil.loadImage("/roaming_icon.png"));
        roamingIcon.setVisible(roaming);
        roamingIcon.setPosition3D(19456, -6912, y + 3);
        statusBar = new CountsBar(viewport);
        statusBar.setMargins(24576 - (statusBar.getWidth2() << 8), 3072);
        timeLabel.setClipWidth(158 - statusBar.getWidth2());
        addChild(background);
        addChild(iconView);
        addChild(timeLabel);
        addChild(messageBox);
        addChild(statusBar);
        addChild(attachmentSquare);
        addChild(attachmentIcon);
        addChild(avatar);
        addChild(roamingIcon);
    }

    public final void bind(FeedPost s, FacebookUser profile, Hashtable profiles, Hashtable albums)
    {
        if (conversation != null)
        {
            conversation.removeListener(this);
        }

        conversation = s;
        conversation.addListener(this);
        ImageCache.getInstance().cancel(attachmentIcon);
        attachmentIcon.setImage((Image) null);
        attachmentIcon.setVisible(false);
        attachmentSquare.setVisible(false);
        Object icon = ((PropertyBag) s).values.get("attachment_icon");
        attachmentUrl = icon == null ? "" : (String) icon;
        attachmentUrl = attachmentUrl == null || attachmentUrl.equals("") ? null : attachmentUrl;

        if (attachmentUrl != null && visible3)
        {
            ImageCache.getInstance().load(attachmentIcon, attachmentUrl, this);
        }

        if (profile != null)
        {
            String tit = profile.getName(true);

            if (s.getTargetId() != null)
            {
                FacebookUser tu = (FacebookUser) profiles.get(s.getTargetId());

                if (tu != null)
                {
                    tit = tit + " > " + tu.getName(true);
                }
            }

            setTitle(tit);
        }
        else
        {
            setTitle("");
        }

        updateBody(s.displayText, s.getFirstAttachmentUrl(), albums);
        statusBar.setCount(s.itemCount);
        statusBar.setFooterCount(s.replyCount);
        statusBar.setMargins(24576 - (statusBar.getWidth2() << 8), 3072);
        timeLabel.setClipWidth(158 - statusBar.getWidth2());
        setTimestamp(s.getTimestamp());
    }

    private void setTitle(String s)
    {
        title = s;
        refreshText();
    }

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

    private void refreshText()
    {
        StringBuffer stringbuffer = new StringBuffer();

        if (title != null && title.length() > 0)
        {
            stringbuffer.append(title);
            stringbuffer.append(" ");
        }

        if (body != null && body.length() > 0)
        {
            stringbuffer.append(body);
        }

        if (stringbuffer.toString().length() <= 0)
        {
            return;
        }

        Vector vector = CanvasUtil.wrapText(stringbuffer.toString(), 130, messageBox
            .getActiveFont(), messageBox.getTextColor(), 0, false, false, 1, true);
        TextLine textline = (TextLine) vector.elementAt(0);
        boolean flag = false;
        StringBuffer stringbuffer1;
        (stringbuffer1 = new StringBuffer())
            .append("\u001b<font color=\"#0457a0\">\u001b<b>");

        if (textline.text.length() == title.length())
        {
            stringbuffer1.append(textline.text);
            stringbuffer1.append("\u001b</b>\u001b</font>");
        }
        else if (textline.text.length() < title.length())
        {
            flag = true;
            stringbuffer1.append(textline.text);
            stringbuffer1.append("\u001b</b>\u001b</font>");
        }
        else if (textline.text.length() > title.length())
        {
            stringbuffer1.append(textline.text.substring(0, title.length()));
            stringbuffer1.append("\u001b</b>\u001b</font>");
            stringbuffer1.append(textline.text.substring(title.length()));
        }

        if (flag)
        {
            StringBuffer stringbuffer2 = stringbuffer.delete(0, textline.text.length() + 1);
            char[] ac = new char[title.length() - textline.text.length()];
            stringbuffer2.getChars(0, ac.length, ac, 0);

            if (!stringbuffer1.toString().trim().endsWith("\n") && (ac[0] != '\\' || ac[1] != 'n'))
            {
                stringbuffer1.append("\n");
            }

            stringbuffer1.append("\u001b<font color=\"#0457a0\">\u001b<b>");
            stringbuffer1.append(ac);
            stringbuffer1.append("\u001b</b>\u001b</font>");
            stringbuffer1.append((Object) stringbuffer.delete(0, ac.length));
        }
        else
        {
            String s = stringbuffer.delete(0, textline.text.length() + 1).toString().trim();

            if (!stringbuffer1.toString().trim().endsWith("\n") && !s.startsWith("\n"))
            {
                stringbuffer1.append("\n");
            }

            stringbuffer1.append(s);
        }

        messageBox.configure(stringbuffer1.toString(), TextColors.TEXT_COLOR,
            TextColors.TEXT_HILIT_COLOR, 0);
        messageBox.setScrollMode(1);
        messageBox.setScrollMode(3);
    }

    public final long getAllChildren()
    {
        return messageBox.getScrollSteps() + (2500 * (messageBox.getLineCount() <= 1 ? 1 : 2) + 2500) / 1000;
    }

    private void setTimestamp(long l)
    {
        timestamp = l;

        if (timestamp == -1L)
        {
            timeLabel.setText("");
            return;
        }
        else
        {
            String s;

            s = TimeFormatter.format(timestamp, SessionHandler.getInstance().getCurrentServerTime());
            timeLabel.configure(s, TextColors.TEXT_COLOR, TextColors.TEXT_HILIT_COLOR, 9671571);
        }
    }

    public final void onEnter(TaskScheduler taskScheduler)
    {
        taskScheduler.cancelAll(this, true);
        setVisible3(false);
        setTimestamp(timestamp);
        background.setVisible(true);
        taskScheduler.schedule(new ScrollSliderListener(this, viewport), this);
    }

    public final void onLeave(TaskScheduler taskScheduler)
    {
        taskScheduler.cancelAll(this, true);
    }

    public final void setSelected(boolean flag)
    {
        selected = flag;

        if (selected)
        {
            ResultCursor.setImageAlpha(background, 230);
            ResultCursor.setImageAlpha(iconView, 230);
            ResultCursor.setImageAlpha(attachmentIcon, 230);
            attachmentSquare.setVisible(false);
        }
        else
        {
            ResultCursor.clearImageAlpha(background);
            ResultCursor.clearImageAlpha(iconView);
            ResultCursor.clearImageAlpha(attachmentIcon);

            if (attachmentIcon.getCurrentFrame() != null)
            {
                attachmentSquare.setVisible(true);
            }
        }

        if (flag)
        {
            ResultCursor.setImageAlpha(statusBar.countIcon, 230);
            ResultCursor.setImageAlpha(statusBar.footerIcon, 230);
            return;
        }

        ResultCursor.clearImageAlpha(statusBar.countIcon);
        ResultCursor.clearImageAlpha(statusBar.footerIcon);
    }

    public final void setVisible3(boolean flag)
    {
        if (attachmentUrl != null && attachmentIcon.getCurrentFrame() == null && flag &&
            flag != visible3)
        {
            ImageCache.getInstance().load(attachmentIcon, attachmentUrl, this);
        }
        else if (!flag)
        {
            ImageCache.getInstance().cancel(attachmentIcon);
        }

        visible3 = flag;
        background.setVisible(visible3);
        iconView.setVisible(visible3);
        timeLabel.setVisible(visible3);
        messageBox.setVisible(visible3);

        if (attachmentIcon.getCurrentFrame() != null || !visible3)
        {
            attachmentIcon.setVisible(visible3);
        }

        if (attachmentIcon.getCurrentFrame() != null && !selected || !visible3)
        {
            attachmentSquare.setVisible(visible3);
        }

        avatar.setVisible(visible3);
        roamingIcon.setVisible(visible3 && roaming);
        statusBar.countIcon.setVisible(visible3);
        statusBar.footerIcon.setVisible(visible3);
        statusBar.countText.setVisible(visible3);
        statusBar.footerText.setVisible(visible3);

        if (visible3)
        {
            messageBox.setScrollMode(3);
            return;
        }
        else
        {
            ImageCache.getInstance().cancel(attachmentIcon);
            messageBox.setScrollMode(2);
            messageBox.setText(messageBox.getText());
            return;
        }
    }

    public final void onMessage(PropertyBag conversatos)
    {
        if (conversation == conversatos)
        {
            statusBar.setCount(conversation.itemCount);
            statusBar.setFooterCount(conversation.replyCount);
            statusBar.setMargins(24576 - (statusBar.getWidth2() << 8), 3072);
            timeLabel.setClipWidth(158 - statusBar.getWidth2());
            setTimestamp(conversation.getTimestamp());
        }
    }

    public final void onLoaded(String s)
    {
        if (selected)
        {
            ResultCursor.setImageAlpha(attachmentIcon, 128);
        }

        attachmentIcon.setVisible(visible3);
        attachmentSquare.setSize(attachmentIcon.getWidth2() + 10, attachmentIcon.getHeight2() + 10);
        attachmentSquare.setVisible(visible3 && !selected);
    }

    public final void onFailed(String s)
    {
    }

    public final void setRoaming(boolean flag)
    {
        roaming = flag;
        roamingIcon.setVisible(visible3 && roaming);
    }

    public final void setHighlighted(boolean flag)
    {
        messageBox.setScrollMode(flag ? 3 : 1);
    }

    static TiledGrid getBackground(ChatBubble chatBubble)
    {
        return chatBubble.background;
    }

    static
    {
        bubbleImage = CanvasUtil.loadImage("/bubble.png");
    }
}
