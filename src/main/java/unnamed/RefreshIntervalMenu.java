/*
 * Offers five refresh-interval choices and ticks the one matching the stored index, falling back
 * to the first if settings cannot be read. Choosing an item stores its index and notifies
 * MainMenu's listeners; finish closes the menu.
 */
package unnamed;

public final class RefreshIntervalMenu extends MenuScreen implements Finishable {
    public RefreshIntervalMenu(Viewport parent) {
        super(parent, (byte) 0);
        int nm = 0;
        try {
            nm = Settings.getInstance().getUpdateIntervalIndex();
        } catch (Exception e) {
        }
        // Item values 0 to 4 are the indices that are stored, so their order must match what
        // Settings expects.
        addItem(Language.getString(206), 0, nm == 0);
        addItem(Language.getString(96), 1, nm == 1);
        addItem(Language.getString(97), 2, nm == 2);
        addItem(Language.getString(205), 3, nm == 3);
        addItem(Language.getString(104), 4, nm == 4);
    }

    public final void onItemChosen(int index) {
        try {
            Settings.getInstance().setUpdateIntervalIndex(index);
        } catch (Exception e) {
        }
        MainMenu.getInstance().notifyListeners();
    }

    public final void finish() {
        close(false);
    }
}
