package unnamed;

/**
 * Receives the visibility changes of a canvas: 0 hidden, 1 shown (2 the standby item's own state).
 */
public interface LifecycleListener {
    void onStateChanged(int state);
}
