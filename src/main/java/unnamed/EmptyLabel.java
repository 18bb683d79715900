package unnamed;

final class EmptyLabel extends StoredSetting {
    public EmptyLabel(Settings settings) {
        super(settings, 17);
    }

    public final String defaultValue() {
        return "";
    }
}
