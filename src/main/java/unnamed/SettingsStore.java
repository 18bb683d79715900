package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A set of settings entries kept in one RecordStore, one record per entry.
 */
public abstract class SettingsStore {

	/**
	 * The RecordStore name; null when the entries are not persisted.
	 */
	protected String storeName = null;

	private final Vector entries = new Vector();

	protected final void addEntry(RecordSetting entry) {
		entries.addElement(entry);
	}

	/**
	 * Reads every entry from the store; entries that cannot be read or are not valid get their default.
	 */
	public final synchronized void load() {
		RecordStore rs = null;
		try {
			if (storeName != null) {
				// Opening with create set means a first load makes an empty store; a failed open
				// leaves rs null and every entry gets its default.
				rs = RecordStore.openRecordStore(storeName, true);
			}
		} catch (Exception e) {
			rs = null;
		}

		for (int i = 0; i < entries.size(); i++) {
			RecordSetting entry = (RecordSetting) entries.elementAt(i);
			if (rs == null || !entry.load(rs) || !entry.isAcceptable()) {
				entry.reset();
			}
		}

		// close() ignores null, so this also covers a store that was never opened.
		close(rs);
	}

	/**
	 * Writes every entry to the store.
	 */
	public final synchronized boolean save() {
		if (storeName == null) {
			return false;
		}

		RecordStore rs = null;
		boolean ok = true;
		try {
			rs = RecordStore.openRecordStore(storeName, true);

			int count = 0;
			for (int i = 0; i < entries.size(); i++) {
				// count is the highest recordId plus one; with ids 0 and 2 it is 3.
				count = Math.max(count, ((RecordSetting) entries.elementAt(i)).recordId + 1);
			}

			// records are added in id order so that entry n is record n + 1
			for (int id = 0; id < count; id++) {
				// RMS record ids start at 1, so entry id n is record n + 1; with getNextRecordID()
				// at 3, records 1 and 2 exist and id 2 must be added.
				boolean add = id + 1 >= rs.getNextRecordID();
				RecordSetting entry = find(id);
				if (entry != null) {
					// &= keeps writing after a failed entry; the result is false if any write
					// failed.
					ok &= entry.save(rs, add);
				} else if (add) {
					// Ids with no entry get an empty record, so later ids still land on record id
					// + 1.
					ok &= writeRecord(this, rs, id, new byte[0], true);
				}
			}
		} catch (Exception e) {
			ok = false;
		}

		close(rs);
		return ok;
	}

	private RecordSetting find(int id) {
		for (int i = 0; i < entries.size(); i++) {
			RecordSetting entry = (RecordSetting) entries.elementAt(i);
			if (entry.recordId == id) {
				return entry;
			}
		}
		return null;
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the data of entry recordId; add is true when the record does not exist yet.
	 */
	static boolean writeRecord(SettingsStore store, RecordStore rs, int recordId, byte[] data, boolean add) {
		try {
			if (add) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recordId + 1, data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return The data of entry recordId, or null if it cannot be read.
	 */
	final byte[] readRecord(RecordStore rs, int recordId) {
		try {
			byte[] data = rs.getRecord(recordId + 1);
			// RMS returns null for a record with no data; this turns it into an empty array, so
			// null means only a failed read.
			return data == null ? new byte[0] : data;
		} catch (Exception e) {
			return null;
		}
	}
}
