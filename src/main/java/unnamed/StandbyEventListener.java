package unnamed;

/**
 * Receives the state events of the standby screen item.
 */
public interface StandbyEventListener {
    /**
     * Called with each state event of the standby screen item.
     */
    void onProgress(int event);
}
