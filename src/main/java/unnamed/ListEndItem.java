/*
 * A list row that draws an end-of-list line image and can never be focused or selected. Its height
 * is whatever setLineCount last set, and it returns itself as its own container, item and view.
 */
package unnamed;

final class ListEndItem extends Group implements ListRow {
    /**
     * Starts with the full-size image and a scroll of (210, 27), but getNodeHeight reports 0 until
     * setLineCount is called.
     */
    private ImageGridView endLine = new ImageGridView(this.owner, ResourceRegistry.find("IdleListEndLine"));
    private int lineCount;

    public ListEndItem(Viewport owner) {
        super(owner);
        this.endLine.setScroll(210, 27);
        this.addChild(this.endLine);
    }

    public final void setLineCount(int lineCount) {
        // Heights below 27 switch to the small image; for example, setLineCount(20) uses the small
        // model, scrolls to (210, 19) and reports height 20.
        if (lineCount < 27) {
            this.endLine.setModel(ResourceRegistry.find("IdleListEndLineSmall"));
        } else {
            this.endLine.setModel(ResourceRegistry.find("IdleListEndLine"));
        }
        this.endLine.setScroll(210, lineCount - 1);
        this.lineCount = lineCount;
    }

    public final int getNodeHeight() {
        return this.lineCount;
    }

    public final Group getAllChildren() {
        return null;
    }

    public final Group getContainer() {
        return this;
    }

    public final boolean isFocusable() {
        return false;
    }

    public final boolean handleKey(KeyState keyState) {
        return false;
    }

    public final void setSelected(boolean selected) {}

    public final void setFocused(boolean focused) {
        // Forwards to setSelected, which does nothing, so focus has no visible effect.
        setSelected(focused);
    }

    public final Group getItem() {
        return this;
    }

    public final Group getView() {
        return this;
    }

    public final Group getOverlay() {
        return null;
    }

    public final boolean isSelectable() {
        return false;
    }
}
