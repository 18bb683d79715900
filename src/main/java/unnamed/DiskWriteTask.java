/*
 * Resolves the cache path once, when constructed, and start launches a thread only when both the
 * path and the data are present. The thread opens the file for writing, empties or creates it, and
 * writes and flushes the bytes through BufferedOutput. When any step fails it deletes the file
 * again, so no partial entry is left.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes bytes to the file cache in a thread of its own.
 */
class DiskWriteTask implements Runnable {
    protected String path;
    private byte[] data;

    public DiskWriteTask(FileCache cache, String key, byte[] data) {
        this.path = cache.toCachePath(key);
        this.data = data;
    }

    public final void start() {
        if (path != null && path.length() > 0 && data != null) {
            new Thread(this).start();
        }
    }

    public void run() {
        // Becomes true only after write and flush both return; the finally block uses it to tell a
        // complete file from a partial one.
        boolean written = false;
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (file.exists()) {
                file.truncate(0L);
            } else {
                file.create();
            }
            OutputStream out = new BufferedOutput(file.openOutputStream(), (byte) 0);
            try {
                out.write(data);
                out.flush();
                written = true;
            } finally {
                out.close();
            }
        } catch (Exception e) {
        } finally {
            if (file != null) {
                try {
                    if (!written && file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
