package unnamed;

import javax.microedition.rms.RecordStore;

/**
* A base class for options that use strings that need to be persisted to the RecordStore.
*/

public abstract class StoredSetting extends RecordSetting {

	/**
	* The string value
	*/
	private String value;

	/**
	*  Constructs a settings entry with its record handler and record id.
	*/
	protected StoredSetting(SettingsStore container, int id) {
		super(id);
		this.handler = container;
	}

	/**
	* Stores string value to RecordStore.
	*/
	public final boolean save(RecordStore destination, boolean cap) {
		// getBytes and new String in load both use the platform default encoding, so a value read
		// back matches only on the same encoding.
		return SettingsStore.writeRecord(handler, destination, super.recordId, value.getBytes(), cap);
	}

	/**
	* Loads stored string value from RecordStore.
	*/
	public final boolean load(RecordStore source) {
		byte[] data = handler.readRecord(source, super.recordId);
		// A missing record returns false and leaves the current value unchanged.
		if(data == null) {
			return false;
		}

		try {
			// An empty record loads as the empty string.
			value = (data.length == 0) ? "" : new String(data);
			if(value == null) {
				value = "";
			}
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	* @return The option value for this record.
	*/
	public synchronized final String getValue() {
		return value;
	}

	/**
	* Called to update this record with a new value.
	*
	* @param v The new option value; null is stored as an empty string.
	*/
	public synchronized final void setValue(String v) {
		value = (v == null) ? "" : v;
	}

	/**
	* Applies the current value.
	*
	* @return Whether the value was applied successfully.
	*/
	public final boolean isAcceptable() {
		// Subclasses reject a value by overriding applyValue; the default accepts everything.
		return applyValue(value);
	}

	/**
	* Loads/resets option with default value.
	*/
	public final void reset() {
		setValue(defaultValue());
	}

	/**
	* @return the default "fresh install" value for this setting.
	*/
	public abstract String defaultValue();

	/**
	* Applies the given value; accepts every value by default.
	*/
	public boolean applyValue(String value) {
		return true;
	}

	/**
	* A reference to the current store handler
	*/
	private final SettingsStore handler;
}
