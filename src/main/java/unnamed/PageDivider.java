/*
 * A divider built from the "PageDivider" resource, spanning the owner's full width.
 */
package unnamed;

public final class PageDivider extends ImageGridView {
    public PageDivider(Viewport menu) {
        super(menu);
        setModel(ResourceRegistry.find("PageDivider"));
        setScroll(owner.width, getRowCount());
        setAnchor(20);
        terminate();
    }
}
