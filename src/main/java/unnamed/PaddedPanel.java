/*
 * Group whose reported height is 20 more than the group's own.
 */
package unnamed;

final class PaddedPanel extends Group {
    PaddedPanel(final Viewport viewport) {
        super(viewport);
    }

    public final int getNodeHeight() {
        return super.getNodeHeight() + 20;
    }
}
