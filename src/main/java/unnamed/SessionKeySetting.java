/*
 * A stored setting tied to a settings store, whose default value is an empty string.
 */
package unnamed;

final class SessionKeySetting extends StoredSetting {

    public SessionKeySetting(SettingsStore panel) {
        super(panel, 11);
    }

    public final String defaultValue() {
        return "";
    }
}
