package unnamed;

/** Boolean setting whose default value is true */
final class DefaultPanel extends BooleanRecord {
    public DefaultPanel(Settings s) {
        super(s, 8);
    }

    public final boolean getDefaultValue() {
        return true; // preset
    }

}
