/*
 * Background thread that starts the upgrade for the waiting screen's parent through the page
 * controller.
 */
package unnamed;

final class UpgradeThread extends Thread {

    private final UpgradeWaitScreen screen;

    UpgradeThread(UpgradeWaitScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        PageController.startUpgrade(screen.parent);
    }
}
