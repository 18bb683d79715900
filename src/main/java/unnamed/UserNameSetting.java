/*
 * Stored setting bound to index 1 of the settings list, defaulting to an empty string.
 */
package unnamed;

final class UserNameSetting extends StoredSetting
{
    public UserNameSetting(final Settings list) {
        super(list, 1);
    }
    
    public final String defaultValue() {
        return "";
    }
}
