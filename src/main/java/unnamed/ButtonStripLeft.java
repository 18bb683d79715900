/*
 * A tween from 0 to endX. Each step sets the page's photo view x to the first current value of the
 * page's slide effect and keeps its y. Finishing does nothing.
 */
package unnamed;

final class ButtonStripLeft extends Tween {
    private final PhotoPage photoPage;

    ButtonStripLeft(PhotoPage photoPage, Viewport viewport, int endX) {
        super(viewport, 0, endX, 200, 0);
        this.photoPage = photoPage;
    }

    @Override
    public final void execute() {
        PhotoPage.getPhotoView(photoPage).setPosition(
                PhotoPage.getSlideEffect(photoPage).indices[0],
                PhotoPage.getPhotoView(photoPage).y);
    }

    @Override
    public final void onFinish() {
    }
}
