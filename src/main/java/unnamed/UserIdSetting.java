package unnamed;

/**
 * Stored string setting whose default value is the empty string.
 */
final class UserIdSetting extends StoredSetting {
    public UserIdSetting(Settings owner) {
        super(owner, 19);
    }

    public final String defaultValue() {
        return "";
    }
}
