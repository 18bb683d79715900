/*
 * Builds one notification list row. The notification's kind picks an icon, a label built from a
 * language string plus highlighted name or text, and the action a key press triggers. The label
 * and an appended relative timestamp go into a wrapping ScrollingText placed in headerForm next to
 * the icon. bodyForm holds only a thin divider. handleKey sends the press to the
 * NavigationListener according to the same kind.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NotificationItem extends StatefulItem {
    private Group headerForm;
    private Group bodyForm;
    private NavigationListener actionHandler;
    private TranslucentRect divider;
    /**
     * Copied from item.time. In the constructor it selects text and icon; in handleKey it selects
     * the action. Kind 0 and unknown values get no icon and no action.
     */
    private int kind;
    private ScrollingText messageLabel;
    private AnimatedSprite icon;
    /**
     * Set true in the constructor; handleKey needs it to act.
     */
    private boolean enabled2;

    public NotificationItem(Viewport viewport, Notification item, long time, NavigationListener actionHandler, boolean enabled) {
        super(viewport, enabled);
        this.actionHandler = actionHandler;
        this.headerForm = new Group(this.owner);
        this.bodyForm = new Group(this.owner);
        String text;
        this.enabled2 = true;
        this.kind = item.time;
        Image image = null;
        text = "";
        // Each case passes the whole name or text as its only match term to highlightMatches, so
        // the entire value gets the given colour.
        switch (this.kind) {
            case 0:
                // Kind 0 shows only placeholder text before the timestamp, and the default case
                // shows the timestamp alone.
                text = text + "??";
                break;
            case 1: {
                image = Icons.pokeIcon;
                String label = Language.getString(72);
                String name = " " + item.owner.getName(true);
                text = label + " " + CanvasUtil.highlightMatches(name, new String[]{name}, "#515151");
                break;
            }
            case 2: {
                image = Icons.friendRequestIcon;
                String label = Language.getString(67);
                String name = item.owner.getName(true);
                text = label + " " + CanvasUtil.highlightMatches(name, new String[]{name}, "#515151");
                break;
            }
            case 3: {
                image = Icons.messageIcon;
                String itemText = item.getText();
                // For messages the highlighted text comes before the language string, unlike the
                // other kinds.
                text = CanvasUtil.highlightMatches(itemText, new String[]{itemText}, "#515151") + " " + Language.getString(68);
                break;
            }
            case 4: {
                image = Icons.groupsIcon;
                String label = Language.getString(58);
                String itemText = item.getText();
                text = label + " " + CanvasUtil.highlightMatches(itemText, new String[]{itemText}, "#515151");
                break;
            }
            case 5: {
                image = Icons.eventsIcon;
                String label = Language.getString(65);
                String itemText = item.getText();
                text = label + " " + CanvasUtil.highlightMatches(itemText, new String[]{itemText}, "#515151");
                break;
            }
            default:
                break;
        }
        // Appends the timestamp, formatted against the supplied time, inside a font tag marked by
        // ESC characters for ScrollingText.
        text = text + " " + ("\u001b<font color=\"#939393\">" + TimeFormatter.format(item.getTimestamp(), time) + '\u001b' + "</font>");
        this.messageLabel = new ScrollingText(this.owner, text, Fonts.title, Fonts.text, 0);
        this.messageLabel.setAnchor(6);
        // Positions are shifted left 8, the same scale getWidth returns. The label starts 50 past
        // minX and the icon 25 past, so the icon sits left of the text.
        this.messageLabel.setMargins((((Viewport) this.owner).minX + 50) << 8, 0);
        this.messageLabel.setClipHeight(2);
        this.messageLabel.setWrapOptions(true, true);
        // Leaves 60 of the row width outside the text clip.
        this.messageLabel.setClipWidth(this.owner.width - 60);
        this.headerForm.addChild(this.messageLabel);
        if (image != null) {
            this.icon = new AnimatedSprite(this.owner, image);
            this.icon.setMargins((((Viewport) this.owner).minX + 25) << 8, 0);
            this.headerForm.addChild(this.icon);
        }
        this.divider = new TranslucentRect(this.owner, 15461355, this.owner.width, 1);
        // Placed at half the row height, 25 for the fixed height of 50.
        this.divider.setMargins(0, (getRowHeight() / 2) << 8);
        this.bodyForm.addChild(this.divider);
    }

    public final Group getContainer() {
        return this.bodyForm;
    }

    public final int getRowHeight() {
        return 50;
    }

    public final int getWidth() {
        return this.owner.width << 8;
    }

    public final boolean handleKey(KeyState keys) {
        // Needs enabled2 and key bit 16. Once both hold, the press is consumed for every kind,
        // including kinds without an action.
        if (!this.enabled2 || !keys.isActive(16)) {
            return false;
        }
        switch (this.kind) {
            case 1:
                this.actionHandler.openProfile();
                break;
            case 2:
                this.actionHandler.openFriendRequests();
                break;
            case 3:
                this.actionHandler.openMessages();
                break;
            case 4:
                this.actionHandler.openGroups();
                break;
            case 5:
                this.actionHandler.openEvents();
                break;
        }
        return true;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final Group getView() {
        return this.headerForm;
    }

    public final void onFocusChanged(boolean focused) {
        if (focused) {
            SoftKeyBar.getInstance().setLabel(Language.getString(73));
        }
    }

    public final void onStateChanged(int state) {
        // State 2 makes the label rebuild its cached image.
        if (state == 2) {
            ScrollingText scrollingText = this.messageLabel;
            if (scrollingText != null) {
                scrollingText.invalidateImage();
            }
        }
    }
}
