package unnamed;

/**
 * Receives the pause (true) and resume (false) of the application.
 */
public interface BoolCheck {
    boolean check(boolean paused);
}
