package unnamed;

/**
 * Told when the user leaves a SelectionScreen.
 */
public interface SelectionScreenListener {
    /**
     * Called after the screen's onExit, with the screen that was left.
     */
    void onResult(SelectionScreen screen);
}
