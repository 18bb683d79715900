package unnamed;

final class BlankLabel extends StoredSetting {
    public BlankLabel(Settings owner) {
        super(owner, 19);
    }

    public final String defaultValue() {
        return "";
    }
}
