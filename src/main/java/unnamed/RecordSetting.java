package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A base class for settings entries that are kept in one record of a RecordStore.
 */
public abstract class RecordSetting {

	/**
	 * The id of this entry; it is kept in RecordStore record recordId + 1.
	 */
	public final int recordId;

	/**
	 * RecordStore record ids start at 1, so id 0 lives in record 1.
	 */
	protected RecordSetting(int id) {
		recordId = id;
	}

	/**
	 * Writes the value to the store; add is true when the record does not exist yet.
	 */
	public abstract boolean save(RecordStore rs, boolean add);

	/**
	 * Reads the value from the store.
	 */
	public abstract boolean load(RecordStore rs);

	/**
	 * Sets the default value.
	 */
	public abstract void reset();

	/**
	 * @return Whether the current value is valid.
	 */
	public abstract boolean isAcceptable();
}
