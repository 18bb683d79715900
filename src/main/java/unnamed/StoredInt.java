/*
 * Holds one int setting and persists it through SettingsStore as the decimal text of the value,
 * under its record id. Subclasses supply the default value and the acceptance test.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class StoredInt extends RecordSetting {
    private final SettingsStore store;
    private int value;
    
    protected StoredInt(SettingsStore s, int id) {
        super(id);
        store = s;
    }
    
    /**
     * force is passed through to writeRecord unchanged.
     */
    public final boolean save(RecordStore rs, boolean force) {
        byte[] data = String.valueOf(value).getBytes();
        return SettingsStore.writeRecord(store, rs, super.recordId, data, force);
    }
    
    /**
     * Returns false and keeps the current value when the record is missing or its text is not a
     * valid int.
     */
    public final boolean load(RecordStore rs) {
        byte[] data = store.readRecord(rs, super.recordId);
        if (data == null) {
            return false;
        }
        try {
            value = Integer.parseInt(new String(data));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    public final synchronized int getValue() {
        return value;
    }
    
    public final synchronized void setValue(int v) {
        value = v;
    }
    
    public final void reset() {
        setValue(defaultValue());
    }
    
    public abstract int defaultValue();
    
    /**
     * Tests the current value, not the default, with the subclass's accepts.
     */
    public final boolean isAcceptable() {
        return accepts(value);
    }
    
    public abstract boolean accepts(int toTest);
}
