package unnamed;

final class ScreenFinishTask extends PeriodicTask {

    private final Item2 dialog;

    ScreenFinishTask(Item2 dialog, Viewport vp, int endTime) {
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
