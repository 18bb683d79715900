/*
 * Does no work on each step. When the task finishes it clears the page's comments and pending
 * transition, then shows the current photo.
 */
package unnamed;

final class SplashFinishTask extends PeriodicTask {

    private final PhotoPage page;

    SplashFinishTask(PhotoPage page, Viewport vp) {
        super(vp, 0, 1000);
        this.page = page;
    }

    public final void execute() {
    }

    public final void onFinish() {
        PhotoPage.clearComments(page);
        PhotoPage.clearPendingTransition(page);
        // The current photo is shown only after both clears have run.
        page.showCurrentPhoto();
    }
}
