package unnamed;

/**
 * Thrown by a task that fails to run.
 */
public class RequestException extends Exception {
}
