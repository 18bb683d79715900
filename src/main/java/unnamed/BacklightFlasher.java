package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Keeps the backlight on from a background thread by setting light 0 to level 100 every ten
 * seconds, with a running flag guarded by the object's lock to start and stop it.
 */
public final class BacklightFlasher implements Runnable {
    private Thread thread = null;
    private boolean running = false;

    BacklightFlasher() {
    }

    public final synchronized void start() {
        if (!this.running) {
            this.running = true;
            // A thread that has not yet seen a stop keeps looping, so a quick stop then start
            // reuses it instead of spawning a second one.
            if (this.thread == null) {
                (this.thread = new Thread(this)).start();
            }
        }
    }

    public final synchronized void stop() {
        this.running = false;
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                if (!this.running) {
                    this.thread = null;
                    return;
                }
            }
            DeviceControl.setLights(0, 100);
            try {
                // A stop is noticed only after this sleep ends, so the thread can linger up to ten
                // seconds.
                Thread.sleep(10000L);
            }
            catch (InterruptedException ex) {}
        }
    }
}
