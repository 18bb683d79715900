package unnamed;

final class ButtonStripRight extends Tween {
    private final PhotoPage host3;

    ButtonStripRight(PhotoPage paramPhotoPage, Viewport viewport, int i2) {
        super(viewport, 0, i2, 200, 0);
        host3 = paramPhotoPage;
    }

    @Override
    public final void execute() {
        PhotoPage.getPhotoView(host3).setPosition(
                PhotoPage.getSlideEffect(host3).indices[0],
                PhotoPage.getPhotoView(host3).y);
    }

    @Override
    public final void onFinish() {
    }
}
