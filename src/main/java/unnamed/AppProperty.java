/*
 * A string setting whose default is read from the running MIDlet's application property for the
 * key, with the constructor's value as the fallback.
 */
package unnamed;

public final class AppProperty extends StoredSetting {
    private String key = null;
    private String defaultValue = "";

    public AppProperty(BaseView p_owner, int p_id, String p_key, String p_defaultValue) {
        super(p_owner, p_id);
        key = p_key;
        defaultValue = p_defaultValue;
        // This runs only after key and default are assigned.
        reset();
    }

    public final String defaultValue() {
        String value;
        if (key != null && (value = AppHolder.midlet.getAppProperty(key)) != null) {
            return value;
        }
        return defaultValue;
    }

    public final String toString() {
        return key + ": " + getValue();
    }
}
