/*
 * A unit of work that may throw a RequestException.
 */
package unnamed;

public interface ThrowingTask {
    void execute() throws RequestException;
}
