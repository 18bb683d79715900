/*
 * Checkbox-style widget made of a frame sprite, a check sprite shown only while checked, and a
 * text label, centered as a group. While enabled, an active key 16 toggles the state, which also
 * swaps the left soft key text. Gaining or losing focus swaps the label's font.
 */
package unnamed;

public final class ToggleItem extends BaseWidget {
    private boolean checked = false;
    private static final TextFont normalStyle = Fonts.text;
    private static final TextFont focusedStyle = Fonts.title;
    private ScrollingText label;
    private AnimatedSprite frame;
    private AnimatedSprite checkBox;

    public ToggleItem(Viewport viewport, String label, int width) {
        super(viewport);
        // The width gets 40 extra pixels, and the height is 8 more than the normal font height.
        this.setSize(width + 40, normalStyle.getHeight() + 8);
        this.label = new ScrollingText(this.viewport, label, normalStyle, 284576);
        this.frame = new AnimatedSprite(this.viewport, Icons.rememberSquare);
        this.checkBox = new AnimatedSprite(this.viewport, Icons.rememberSquareLine);
        this.checkBox.setVisible(false);
        // Positions are scaled by 256 (<< 8) and centered on the group width. With a 20 px frame
        // and a 60 px label, totalWidth is 86. The frame then sits at -43, the check at -43 + 10 =
        // -33 and the label at 43, each times 256.
        int totalWidth = this.frame.getNodeWidth() + 6 + this.label.getNodeWidth();
        this.frame.setLayer(6);
        this.frame.setPosition(-(totalWidth / 2 << 8), 0);
        this.checkBox.setLayer(3);
        this.checkBox.setPosition(-totalWidth / 2 + this.frame.getNodeWidth() / 2 << 8, 0);
        this.label.setLayer(10);
        this.label.setPosition(totalWidth / 2 << 8, 0);
        this.setSoftKey(SoftKeyBar.getLeftKey(), Language.getString(126));
        this.addWidget(this.label);
        this.addWidget(this.frame);
        this.addWidget(this.checkBox);
    }

    /**
     * The left soft key text follows the state, so a caller's setChecked keeps the two in step.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        this.checkBox.setVisible(this.checked);
        if(this.checked) {
            this.setSoftKey(SoftKeyBar.getLeftKey(), Language.getString(140));
        } else {
            this.setSoftKey(SoftKeyBar.getLeftKey(), Language.getString(126));
        }

    }

    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Returns true only when it toggled, leaving other keys to the caller.
     */
    public final boolean onKey(KeyState keyState) {
        if(this.isEnabled() && keyState.isActive(16)) {
            this.setChecked(!this.checked);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        this.label.setFont(focused?focusedStyle:normalStyle);
    }

    public final void setText(String text) {
        setLabel(text);
    }

    /**
     * Re-runs the constructor's placement because the label width, and so totalWidth, may change.
     * The two copies need to stay alike.
     */
    public final void setLabel(String text) {
        this.label.setText(text);
        int totalWidth = this.frame.getNodeWidth() + 6 + this.label.getNodeWidth();
        this.frame.setLayer(6);
        this.frame.setPosition(-(totalWidth / 2 << 8), 0);
        this.checkBox.setLayer(3);
        this.checkBox.setPosition(-totalWidth / 2 + this.frame.getNodeWidth() / 2 << 8, 0);
        this.label.setLayer(10);
        this.label.setPosition(totalWidth / 2 << 8, 0);
    }
}
