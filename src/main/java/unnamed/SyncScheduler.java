/*
 * Runs a background thread that queues every registered request into the session handler once per
 * refresh interval taken from settings. An interval of 0, used when sync is disabled, stops the
 * thread. Changing the interval wakes the thread to recompute its wait, and going from 0 to a
 * nonzero value starts a new thread. fireSync can also be called directly; it restarts the
 * countdown by recording the sync time. Timing state is guarded by the scheduler's monitor, and
 * the handler list by its own vector lock.
 */
package unnamed;

import java.util.Vector;

public final class SyncScheduler
implements Runnable,
MenuListener {
    private Vector handlers;
    private long lastSyncTime = 0L;
    private volatile static SyncScheduler instance = null;
    private long intervalSeconds = 0L;
    private Thread thread = null;

    /**
     * Created lazily on first call; construction reads settings and may already start the thread.
     */
    public static SyncScheduler getInstance() {
        if (instance == null) {
            instance = new SyncScheduler();
        }
        return instance;
    }

    private SyncScheduler() {
        this.handlers = new Vector();
        this.onSettingsChanged();
        MainMenu.getInstance().addListener(this);
    }

    public final void addHandler(Request request) {
        synchronized (this.handlers) {
            this.handlers.addElement(request);
        }
    }

    public final boolean removeHandler(Request request) {
        synchronized (this.handlers) {
            return this.handlers.removeElement(request);
        }
    }

    /**
     * Stamps lastSyncTime before queuing, so run measures the next interval from this call.
     */
    public final synchronized void fireSync() {
        synchronized (this.handlers) {
            this.lastSyncTime = System.currentTimeMillis();
            int n = 0;
            while (n < this.handlers.size()) {
                SessionHandler.getInstance().addRequest((Request)this.handlers.elementAt(n++));
            }
        }
    }

    public final synchronized void run() {
        do {
            long timeout = this.intervalSeconds * 1000;
            try {
                do {
                    this.wait(timeout);
                    // A thread exits once the interval is 0 or a newer thread has replaced it, so
                    // at most one keeps firing.
                    if (this.isStopped() || this.thread != Thread.currentThread()) return;
                    // Waits only for the remainder: with a 300-second interval and the last sync
                    // 120 seconds ago, the next wait is 180000 ms.
                    long elapsed = (System.currentTimeMillis() - this.lastSyncTime) / 1000;
                    if (elapsed >= this.intervalSeconds) {
                        break;
                    }
                    // A wait under a second is raised to 1000 ms.
                    if ((timeout = (this.intervalSeconds - elapsed) * 1000) < 1000) {
                        timeout = 1000;
                    }
                } while (true);
            }
            catch (InterruptedException ie) {
                return;
            }
            this.fireSync();
        } while (true);
    }

    /**
     * Only the 0 to nonzero change starts a thread; other changes notify the waiting thread, which
     * rechecks the stop condition and the elapsed time.
     */
    private synchronized void setInterval(long seconds) {
        if (this.intervalSeconds == 0 && seconds != 0) {
            this.intervalSeconds = seconds;
            (this.thread = new Thread(this)).start();
            return;
        }
        if (this.intervalSeconds != seconds) {
            this.intervalSeconds = seconds;
            this.notifyAll();
        }
    }

    private synchronized boolean isStopped() {
        if (this.intervalSeconds == 0) {
            return true;
        }
        return false;
    }

    /**
     * A disabled sync forces an interval of 0, which stops the thread.
     */
    public final void onSettingsChanged() {
        long seconds = Settings.getInstance().getRefreshInterval();
        if (Settings.getInstance().isSyncDisabled()) {
            seconds = 0L;
        }
        this.setInterval(seconds);
    }
}
