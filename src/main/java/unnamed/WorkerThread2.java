package unnamed;

final class WorkerThread2
extends Thread {
    public final void run() {
        PageController.getInstance().disconnect();
    }
}
