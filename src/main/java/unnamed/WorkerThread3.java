package unnamed;

final class WorkerThread3 extends Thread {

    private final UpgradeWaitScreen screen;

    WorkerThread3(UpgradeWaitScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        PageController.startPush(screen.parent);
    }
}
