package unnamed;

/**
 * Receives the changes made in the settings menu.
 */
public interface MenuListener {
    void onSettingsChanged();
}
