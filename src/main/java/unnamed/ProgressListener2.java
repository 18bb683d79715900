package unnamed;

/**
 * Receives the state events of the standby screen item.
 */
public interface ProgressListener2 {
    void onProgress(int event);
}
