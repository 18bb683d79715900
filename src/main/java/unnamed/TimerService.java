/*
 * A lazily created singleton that listens to the SessionHandler stream and passes the latest
 * update time of each time event to every registered TimeListener. The listener Vector is guarded
 * by its own lock, so adding, removing and notifying listeners may happen on different threads.
 */
package unnamed;

import java.util.Vector;

/**
 * Passes the time of the newest update of the notification stream to its listeners.
 */
public final class TimerService implements TimedEventListener {
    private static TimerService instance = null;

    private final Vector listeners = new Vector();

    public static synchronized TimerService getInstance() {
        if (instance == null) {
            instance = new TimerService();
            // Registration happens only when the instance is first created, so the service is
            // added to the stream once.
            SessionHandler.getInstance().addStreamListener(instance);
        }
        return instance;
    }

    private TimerService() {
    }

    public final void addListener(TimeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(TimeListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    public final void onTimeEvent(int count, long latestTime) {
        Vector copy;
        // Listeners are copied under the lock and then called outside it, so a listener may add or
        // remove listeners inside onTick without changing the loop in progress.
        synchronized (listeners) {
            copy = new Vector(listeners.size());
            for (int i = 0; i < listeners.size(); i++) {
                copy.addElement(listeners.elementAt(i));
            }
        }
        for (int i = 0; i < copy.size(); i++) {
            ((TimeListener) copy.elementAt(i)).onTick(latestTime);
        }
    }
}
