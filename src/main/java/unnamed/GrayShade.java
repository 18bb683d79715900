/*
 * Shading overlay that stretches the "GrayShader" grid image over the viewport above the soft key
 * bar, anchored at its top-left corner.
 */
package unnamed;

public final class GrayShade extends ImageGridView {

    public GrayShade(final Viewport vp) {
        super(vp);
        final Resource frame = ResourceRegistry.find("GrayShader");
        setModel(frame);
        // SoftKeyBar.getInstance throws unless the bar already exists, so the bar must be created
        // before this overlay.
        setScroll(owner.width, (((Viewport) owner).height - SoftKeyBar.getInstance().getNodeHeight()));
        
        int x = ((Viewport) owner).minX << 8;
        int y = ((Viewport) owner).minY << 8;
        setDepth(20);
        setPosition3D(x, y, 0);
    }
}
