package unnamed;

/**
 * Thrown when a call needs a logged in session and there is none.
 */
public class ApiException extends Exception {
    /**
     * sendRequest reports this exception as status code 2003.
     */
    public ApiException(String message) {
        super(message);
    }
}
