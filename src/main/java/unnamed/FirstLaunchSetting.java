package unnamed;

/** Boolean setting whose default value is true */
final class FirstLaunchSetting extends BooleanRecord {
    public FirstLaunchSetting(Settings s) {
        // Kept under record id 8 in the settings.
        super(s, 8);
    }

    public final boolean getDefaultValue() {
        return true; // preset
    }

}
