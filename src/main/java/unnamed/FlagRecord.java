package unnamed;

/** Boolean setting with a record id and a default value given by its store */
final class FlagRecord extends BooleanRecord {
    private final boolean defaultValue;

    public FlagRecord(SettingsStore store, int id, boolean defaultValue) {
        super(store, id);
        // The default is kept per instance, so one class serves flags with different defaults.
        this.defaultValue = defaultValue;
    }

    public final boolean getDefaultValue() {
        return defaultValue;
    }
}
