package unnamed;

final class LabelItem extends Group implements Item3 {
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

    public LabelItem(ConversationScreen p_totalMaxPage, Viewport p_menu, String p_postId) {
        super(p_menu);
        listener = p_totalMaxPage;
        selected = false;
        state = 0;
        icon = new AnimatedSprite(p_menu, Icons.commentIcon);
        icon.setAnchor(6);
        icon.setMargins(8 - p_menu.halfWidth << 8, 0);
        label = new ScrollingText(this.owner, p_postId, Styles.title, Styles.subtitle, 284576);
        label.setClipHeight(1);
        label.setScrollMode(1);
        label.setClipWidth((p_menu.width - 16 - icon.getWidth2()) - 5);
        label.setAnchor(6);
        labelOffset = icon.getWidth2() + 5;
        int vars = 8 + labelOffset;
        labelOffset = vars - p_menu.halfWidth;
        label.setMargins(labelOffset << 8, 0);
        container = new Group(p_menu);
        idleItem = new ImageGridView(this.owner, ResourceRegistry.find("IdleNormalItem"));
        container.addChild(idleItem);
        addChild(icon);
        addChild(label);
        itemWidth = p_menu.width;
        itemHeight = 34;
        if (idleItem != null) {
            idleItem.setScroll(itemWidth, itemHeight - 1);
        }
    }

    public final int getHeight2() {
        return itemHeight;
    }

    public final int getWidth2() {
        return itemWidth;
    }

    public final void setFocused(boolean p_selected) {
        selected = p_selected;
        int vars = selected ? 1 : 0;
        if (vars != state) {
            switch (vars) {
                case 0:
                    label.setMargins(labelOffset << 8, 0);
                    break;

                default:
                    label.setMargins(labelOffset << 8, 0);
                    break;
            }
            state = vars;
        }
        if (selected) {
            ((CommandItemScreen)this.listener).unbindItem();
            ((CommandItemScreen)this.listener).bindItem();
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
