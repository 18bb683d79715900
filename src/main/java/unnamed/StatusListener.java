package unnamed;

/**
 * Receives status results
 */
public interface StatusListener {

    /**
     * Called with a status result
     *
     * @param status status code
     * @param keys   result strings
     */
    public void onResult(int status, String[] keys);
}
