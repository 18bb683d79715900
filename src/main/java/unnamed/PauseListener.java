package unnamed;

/**
 * Receives the pause (true) and resume (false) of the application.
 */
public interface PauseListener {
    /**
     * Each listener decides what its returned flag means.
     */
    boolean onPauseChanged(boolean paused);
}
