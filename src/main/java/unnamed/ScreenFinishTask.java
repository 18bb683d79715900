/*
 * Does no work on each step. When the task finishes it clears the screen's active animation and
 * disposes the screen.
 */
package unnamed;

final class ScreenFinishTask extends PeriodicTask {

    private final AppScreen dialog;

    ScreenFinishTask(AppScreen dialog, Viewport vp, int endTime) {
        super(vp, 0, endTime);
        this.dialog = dialog;
    }

    public final void execute() {
    }

    public final void onFinish() {
        dialog.activeAnimation = null;
        dialog.onDispose();
    }
}
