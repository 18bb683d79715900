/*
 * A two-item menu that chooses whether text entry uses a text box. Item 0 means yes and item 1
 * means no, and the current setting is pre-marked.
 */
package unnamed;

public final class TextInputModeMenu extends MenuScreen implements Finishable {
    private boolean enabled = Settings.getInstance().usesTextBox();

    public TextInputModeMenu(Viewport viewport) {
        super(viewport, (byte)0);
        addItem(Language.getString(107), 0, enabled);
        addItem(Language.getString(106), 1, !enabled);
    }

    public final void onItemChosen(int chosenIndex) {
        boolean chosen = chosenIndex == 0;
        // Only a change is saved (save errors are ignored) and then announced to listeners.
        // enabled is read once, when the menu is created.
        if (chosen != enabled) {
            try {
                Settings.getInstance().setUsesTextBox(chosen);
            } catch (Exception ex) {
            }
            ListenerRegistry.getInstance().notifyListeners(chosen);
        }
    }

    public final void finish() {
        close(false);
    }
}
