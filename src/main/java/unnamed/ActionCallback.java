package unnamed;

/**
 * Decides whether the result of a request is passed on.
 */
public interface ActionCallback {
    /**
     * Return true to pass the result on; success says whether the request succeeded.
     */
    boolean onResult(boolean success, Request request);
}
