package unnamed;

final class PanelScreen
extends BooleanRecord {
    public PanelScreen(SettingsStore settings) {
        super(settings, 7);
    }

    @Override
    public final boolean getDefaultValue() {
        return true;
    }
}
