/*
 * A 210-wide menu row with a scrolling title and an optional arrow; a chosen key press is reported
 * to its ItemListener. selected marks the row as enabled. Disabled rows use text colour 12632256
 * and cannot take focus.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem extends BaseWidget {
    private String title;
    private ScrollingText label;
    private boolean selected;
    private boolean showArrow;
    private ItemListener listener;
    private AnimatedSprite arrow;
    private static final Image normalBackground = CanvasUtil.loadImage("/menu_arrow.png");
    private static final Image highlightBackground = CanvasUtil.loadImage("/menu_arrow_highlight.png");

    public MenuItem(Viewport viewport, String menuTitle, ItemListener itemListener, boolean withArrow) {
        super(viewport);
        showArrow = withArrow;
        title = menuTitle;
        selected = true;
        listener = itemListener;
        label = new ScrollingText(this.owner, title, Styles.menu, 0x515151);
        label.setClipHeight(1);
        label.setClipWidth(208);
        label.setScrollMode(1);
        int[] vars = { label.getNodeWidth() / 2 };
        // A 100-wide label gives x = 10 - 103 + 50 = -43, passed shifted left 8 bits.
        vars[0] = 10 + (-103 + vars[0]);
        label.setPosition(vars[0] << 8, 0);
        addChild(label);
        if (showArrow) {
            arrow = new AnimatedSprite(owner, normalBackground);
            // The arrow sits 4 pixels right of the label. Continuing the example, a 10-wide arrow
            // gives -43 + 50 + 5 + 4 = 16.
            vars[0] += label.getNodeWidth() / 2 + arrow.getNodeWidth() / 2 + 4;
            arrow.setMargins(vars[0] << 8, 0);
            addChild(arrow);
        }
        setSize(210, label.getNodeHeight() + 2);
    }

    public final void setFocused(boolean hasFocus) {
        super.setFocused(hasFocus);
        // Focused text is white; otherwise it is 0x515151 when enabled and 12632256 when not.
        label.setTextColor(hasFocus ? 16777215 : (selected ? 0x515151 : 12632256));
        if (!showArrow) {
            return;
        }
        if (hasFocus) {
            arrow.setImage(highlightBackground);
            return;
        }
        arrow.setImage(normalBackground);
    }

    public final boolean isFocusable() {
        return selected;
    }

    public final boolean handleKey(KeyState keyState) {
        // Keys 16, 4194304 and 2097152 are always taken, and key 2 only when the arrow shows. All
        // four are released, but 2097152 alone does not notify the listener.
        if (!keyState.isActive(2097152) && (!keyState.isActive(2) || !showArrow) && !keyState.isActive(4194304) && !keyState.isActive(16)) {
            return false;
        }
        boolean chosen = keyState.isActive(16) || keyState.isActive(4194304) || keyState.isActive(2);
        keyState.addReleased(2097152);
        keyState.addReleased(4194304);
        keyState.addReleased(16);
        keyState.addReleased(2);
        keyState.tick();
        if (chosen && listener != null) {
            listener.onItem(this);
        }
        return true;
    }

    public final void setSelected(boolean enabled) {
        selected = enabled;
        if (selected) {
            label.setTextColor(isFocused() ? 16777215 : 0x515151);
            return;
        }
        label.setTextColor(12632256);
    }

    public final boolean isSelected() {
        return selected;
    }
}
