/*
 * Holds one labelled, optionally iconed entry of a selectable list: its text, index, enabled flag
 * and the TabPage it triggers. The constructor builds hidden depth-20 sprites on the given
 * viewport; the caller shows them later.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconLabel {
    public int index;
    public boolean enabled;
    public String text;
    public ScrollingText textItem;
    public AnimatedSprite iconItem;
    public TabPage action;
    private Viewport screen;

    public IconLabel(SelectableList list, Viewport screen, String text, Image icon, int index, TabPage action) {
        this.screen = screen;
        this.text = text;
        this.index = index;
        this.action = action;
        this.enabled = true;
        // Null or empty text leaves textItem null, and a null icon leaves iconItem null, so users
        // must check both.
        if (text != null && text.length() != 0) {
            this.textItem = new ScrollingText(this.screen, text, list.primaryMode, 0);
            this.textItem.setDepth(20);
            this.textItem.setVisible(false);
        } else {
            this.textItem = null;
        }
        if (icon == null) {
            this.iconItem = null;
            return;
        }
        this.iconItem = new AnimatedSprite(this.screen, icon);
        this.iconItem.setDepth(20);
        this.iconItem.setVisible(false);
    }
}
