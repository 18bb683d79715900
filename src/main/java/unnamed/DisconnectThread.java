/*
 * Thread whose run asks the page controller singleton to disconnect.
 */
package unnamed;

final class DisconnectThread
extends Thread {
    public final void run() {
        PageController.getInstance().disconnect();
    }
}
