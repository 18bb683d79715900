package unnamed;

/**
 * Told when the user leaves a SelectionScreen.
 */
public interface ResultListener2 {
    void onResult(SelectionScreen screen);
}
