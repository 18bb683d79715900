package unnamed;

/**
 * Called by a worker thread when it is done with its task.
 */
public interface Observer {
    /**
     * Each worker decides when to pass true.
     */
    void onResult(boolean sessionInvalid);
}
