/*
 * A boolean setting stored in a RecordStore as a one-character record, "1" or "0", through
 * SettingsStore helpers. Subclasses supply the default that reset applies, and every value is
 * accepted.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class BooleanRecord extends RecordSetting {
    private final SettingsStore storage;
    private boolean value;

    protected BooleanRecord(SettingsStore p_owner, int p_recordId) {
        super(p_recordId);
        storage = p_owner;
    }

    public final boolean save(RecordStore p_store, boolean p_flag) {
        // The text is encoded with the platform default charset.
        byte[] data = (value ? "1" : "0").getBytes();
        return SettingsStore.writeRecord(this.storage, p_store, super.recordId, data, p_flag);
    }

    /**
     * Returns false and leaves the value unchanged when the record is missing, when its bytes fail
     * to decode, or when the text is anything other than exactly "0" or "1" (so "1 " is rejected).
     */
    public final boolean load(RecordStore p_store) {
        byte[] data = this.storage.readRecord(p_store, super.recordId);
        if (data == null) {
            return false;
        }
        String text;
        try {
            text = new String(data);
        } catch (Throwable ex) {
            return false;
        }
        if (text.equals("0")) {
            value = false;
        } else if (text.equals("1")) {
            value = true;
        } else {
            return false;
        }
        return true;
    }

    public final synchronized boolean getValue() {
        return value;
    }

    public final synchronized void setValue(boolean p_value) {
        value = p_value;
    }

    public final void reset() {
        setValue(getDefaultValue());
    }

    public abstract boolean getDefaultValue();

    public final boolean isAcceptable() {
        return true;
    }
}
