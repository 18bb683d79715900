/*
 * A setting stored under id 17 whose default value is an empty string.
 */
package unnamed;

final class SecretSetting extends StoredSetting {
    public SecretSetting(Settings settings) {
        super(settings, 17);
    }

    public final String defaultValue() {
        return "";
    }
}
