package unnamed;

final class WorkerThread3 extends Thread {

    private final LoadingScreen2 screen;

    WorkerThread3(LoadingScreen2 screen) {
        this.screen = screen;
    }

    public final void run() {
        PageController.startPush(screen.parent);
    }
}
