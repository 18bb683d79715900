package unnamed;

public final class TextInputModeMenu extends MenuScreen implements Finishable {
    private boolean enabled = Settings.getInstance().isOptionEnabled();

    public TextInputModeMenu(Viewport p_menu) {
        super(p_menu, (byte)0);
        addItem(Language.getString(107), 0, enabled);
        addItem(Language.getString(106), 1, !enabled);
    }

    public final void onItemChosen(int p_index) {
        boolean chosen = p_index == 0;
        if (chosen != enabled) {
            try {
                Settings.getInstance().setOptionEnabled(chosen);
            } catch (Exception ex) {
            }
            ListenerRegistry.getInstance().notifyListeners(chosen);
        }
    }

    public final void finish() {
        close(false);
    }
}
