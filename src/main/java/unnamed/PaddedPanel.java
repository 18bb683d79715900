package unnamed;

final class PaddedPanel extends Group {
    PaddedPanel(final Viewport viewport) {
        super(viewport);
    }

    public final int getHeight2() {
        return super.getHeight2() + 20;
    }
}
