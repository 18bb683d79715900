package unnamed;

final class BlankItem extends StoredSetting {

    public BlankItem(SettingsStore panel) {
        super(panel, 11);
    }

    public final String defaultValue() {
        return "";
    }
}
