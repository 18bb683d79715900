/*
 * A 34-pixel-high list row with a comment icon and a one-line scrolling label across the viewport
 * width. Its idle background image sits in a separate group, returned as overlay and children.
 * Focusing the row makes the owning ConversationScreen unbind and then bind its item; keys are
 * never consumed.
 */
package unnamed;

final class LabelItem extends Group implements ListRow {
    private int state;
    private ImageGridView idleItem;
    private Group container;
    private AnimatedSprite icon;
    ScrollingText label;
    private final ConversationScreen listener;
    boolean selected;
    private int labelOffset;
    private int itemWidth;
    private int itemHeight;

    public LabelItem(ConversationScreen screen, Viewport viewport, String text) {
        super(viewport);
        listener = screen;
        selected = false;
        state = 0;
        icon = new AnimatedSprite(viewport, Icons.commentIcon);
        icon.setAnchor(6);
        // Offsets are relative to the viewport centre and shifted left 8 bits, placing the icon 8
        // pixels in from the left edge.
        icon.setMargins(8 - viewport.halfWidth << 8, 0);
        label = new ScrollingText(this.owner, text, Styles.title, Styles.subtitle, 284576);
        label.setClipHeight(1);
        label.setScrollMode(1);
        // The label fills the rest of the row. A 240-wide viewport with a 20-wide icon gives 240 -
        // 16 - 20 - 5 = 199.
        label.setClipWidth((viewport.width - 16 - icon.getNodeWidth()) - 5);
        label.setAnchor(6);
        labelOffset = icon.getNodeWidth() + 5;
        // The label starts 5 pixels past the icon. With the same sizes, 8 + 25 - 120 = -87.
        labelOffset = 8 + labelOffset - viewport.halfWidth;
        label.setMargins(labelOffset << 8, 0);
        container = new Group(viewport);
        idleItem = new ImageGridView(this.owner, ResourceRegistry.find("IdleNormalItem"));
        container.addChild(idleItem);
        addChild(icon);
        addChild(label);
        itemWidth = viewport.width;
        itemHeight = 34;
        if (idleItem != null) {
            idleItem.setScroll(itemWidth, itemHeight - 1);
        }
    }

    public final int getNodeHeight() {
        return itemHeight;
    }

    public final int getNodeWidth() {
        return itemWidth;
    }

    public final void setFocused(boolean focused) {
        selected = focused;
        int newState = selected ? 1 : 0;
        if (newState != state) {
            // Both states set the same label margin, so only state and the bind calls differ.
            switch (newState) {
                case 0:
                    label.setMargins(labelOffset << 8, 0);
                    break;

                default:
                    label.setMargins(labelOffset << 8, 0);
                    break;
            }
            state = newState;
        }
        if (selected) {
            // This runs on every focus-in, even when the row is already selected.
            this.listener.unbindItem();
            this.listener.bindItem();
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    public final boolean handleKey(KeyState keyState) {
        return false;
    }

    public final Group getAllChildren() {
        return container;
    }

    public final Group asItem() {
        return this;
    }

    public final Group getItem() {
        return this;
    }

    public final Group getView() {
        return this;
    }

    public final Group getOverlay() {
        return container;
    }

    public final boolean isSelectable() {
        return true;
    }
}
