/*
 * A group holding one image grid built from the DialogFrame resource, with setScroll given 219 and
 * the caller's scrollWidth.
 */
package unnamed;

final class DialogFrameScreen extends Group {
    public DialogFrameScreen(Viewport owner, int scrollWidth) {
        super(owner);
        ImageGridView gridView = new ImageGridView(this.owner, ResourceRegistry.find("DialogFrame"));
        gridView.setScroll(219, scrollWidth);
        this.addChild(gridView);
    }
}
