package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Data counters of the application: counter 1 bytes received, counter 2 bytes sent.
 * They are kept in the RecordStore named by the tag, so that they add up over the runs
 * (the usage report sends them at start and then once per its interval).
 */
final class TraceWriter {
    private final String tag;
    /**
     * Index 0 is unused; only counters 1 and 2 are kept and stored.
     */
    private final long[] counters = new long[3];

    TraceWriter(String tag) {
        this.tag = tag;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(tag, true);
            if (rs.getNumRecords() > 0) {
                // Record 1 holds two longs: bytes received, then bytes sent.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                counters[1] = in.readLong();
                counters[2] = in.readLong();
            }
        } catch (Exception e) {
        }
        close(rs);
    }

    /**
     * Counters outside 1..2 and byte counts of 0 or less are ignored. Every accepted write is
     * stored at once.
     */
    public final synchronized void write(int counter, int bytes) {
        if (counter > 0 && counter < counters.length && bytes > 0) {
            counters[counter] += bytes;
            save();
        }
    }

    public final synchronized long getCounter(int counter) {
        return counter > 0 && counter < counters.length ? counters[counter] : 0;
    }

    /**
     * Called only from write, under its lock, so the two stored values always belong together.
     */
    private void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(counters[1]);
            out.writeLong(counters[2]);
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(tag, true);
            // The first save adds the record, which takes id 1 in an empty store. Later saves
            // overwrite it.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        }
        close(rs);
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
