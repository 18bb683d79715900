package unnamed;

final class ButtonStripLeft extends Tween {
    private final PhotoPage host2;

    ButtonStripLeft(PhotoPage paramPhotoPage, Viewport viewport, int i2) {
        super(viewport, 0, i2, 200, 0);
        host2 = paramPhotoPage;
    }

    @Override
    public final void execute() {
        PhotoPage.getPhotoView(host2).setPosition(
                PhotoPage.getSlideEffect(host2).indices[0],
                PhotoPage.getPhotoView(host2).y);
    }

    @Override
    public final void onFinish() {
    }
}
