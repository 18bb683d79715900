/*
 * Keeps cached data as .db files in the private file directory and expires them by last-modified
 * time. loadInto() and loadBytes() read an entry only while it is younger than maxAge; when it is
 * not, they delete it through deleteIfStale(). saveAsync() hands writing to a FileSaveTask, and
 * clearCache() deletes entries by name. run() is a background sweep that lists the .db files,
 * deletes expired ones and pauses up to one second on lock between files. stop() clears running
 * and keeps notifying lock until run() has reset worker.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCache implements Runnable {
    /**
     * run() sets this to null on exit, and stop() polls it every 100 ms to know the sweep has
     * ended.
     */
    public Thread worker;
    /**
     * run() checks this between list entries and between files, so clearing it ends the sweep
     * early.
     */
    public boolean running;
    private Object lock;
    /**
     * Directory URL from the fileconn.dir.private system property.
     */
    private String basePath;
    /**
     * Entry lifetime in milliseconds: the configured disk-cache lifetime in seconds times 1000, so
     * 86400 s gives 86,400,000 ms.
     */
    public long maxAge;

    private static volatile FileCache instance;

    /**
     * Creates the instance lazily on the first call.
     */
    public static FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    private FileCache() {
        this.worker = null;
        this.running = false;
        this.lock = new Object();
        this.basePath = System.getProperty("fileconn.dir.private");
        this.maxAge = FacebookSettings.getInstance().getDiskcacheLifetime() * 1000L;
    }

    public final void stop() {
        this.running = false;
        // The notify wakes run() from its wait so it can see that running is false. The loop
        // repeats until run() sets worker to null.
        while (this.worker != null) {
            try {
                synchronized (this.lock) {
                    this.lock.notify();
                }
            }
            catch (Exception ex) {}
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex2) {}
        }
    }

    public final void run() {
        try {
            Thread.yield();
            FileConnection connection = null;
            try {
                // Mode 1 is Connector.READ. If the directory cannot be opened, the sweep does
                // nothing.
                connection = (FileConnection) Connector.open(this.basePath, 1);
            } catch (Exception ex) {}
            if (connection != null) {
                try {
                    final Vector vector = new Vector<String>();
                    // Names are collected first, and the listing connection is closed before any
                    // file is opened or deleted.
                    if (connection.exists()) {
                        final Enumeration list = connection.list();
                        while (this.running && list.hasMoreElements()) {
                            final String name;
                            if ((name = (String) list.nextElement()) == null || !name.endsWith(".db")) { continue; }
                            vector.addElement(name);
                        }
                        connection.close();
                    }
                    int i = 0;
                    while (this.running && i < vector.size()) {
                        final String path = this.basePath + (String) vector.elementAt(i);
                        // If opening fails, expired stays false. If opening succeeds but reading
                        // the time fails, expired stays true with lastModified still -1.
                        long lastModified = -1L;
                        FileConnection file = null;
                        boolean expired = false;
                        try {
                            file = (FileConnection) Connector.open(path, 1);
                            expired = true;
                            lastModified = ((file == null) ? -1L : file.lastModified());
                            expired = this.isExpired(lastModified);
                        }
                        catch (Exception ex3) {}
                        if (file != null) {
                            try {
                                file.close();
                            }
                            catch (Exception ex4) {}
                        }
                        if (expired) {
                            // The recorded time is passed on so that a file rewritten after the
                            // check is kept.
                            deleteIfStale(path, lastModified);
                        }
                        // Waits up to one second between files; stop() can end the wait early
                        // through notify.
                        synchronized (this.lock) {
                            try {
                                this.lock.wait(1000L);
                            }
                            catch (InterruptedException ex5) {}
                            catch (Exception ex6) {}
                        }
                        ++i;
                    }
                }
                catch (IOException ex2) {}
            }
        }
        finally {
            this.worker = null;
        }
    }

    /**
     * Deletes the file only when lastModified is not positive or still equals the file's current
     * time. A file judged stale at time 1000 but now stamped 2000 is therefore kept. Mode 3 is
     * Connector.READ_WRITE. Returns whether a deletion happened; any error yields false.
     */
    public static boolean deleteIfStale(final String path, final long lastModified) {
        boolean deleted = false;
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(path, 3);
            if (connection != null && connection.exists()) {
                boolean unchanged = true;
                if (lastModified > 0L && connection.lastModified() != lastModified) {
                    unchanged = false;
                }
                if (unchanged) {
                    connection.delete();
                    deleted = true;
                }
            }
        }
        catch (Exception ex) {}
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (Exception ex2) {}
            }
        }
        return deleted;
    }

    /**
     * Copies a fresh entry into packedResource and returns true. An expired entry, or one that
     * PackedResource.load() returns null for, is deleted and false is returned. A missing file
     * returns false without any deletion.
     */
    public final boolean loadInto(final String key, final PackedResource packedResource) {
        boolean loaded = false;
        final String cachePath = this.toCachePath(key);
        FileConnection connection = null;
        boolean fresh = false;
        boolean expired = false;
        long lastModified = -1L;
        try {
            connection = (FileConnection) Connector.open(cachePath, 1);
            if (connection != null && connection.exists()) {
                lastModified = connection.lastModified();
                expired = this.isExpired(lastModified);
                if (!expired) {
                    fresh = true;
                }
            }
        }
        catch (Exception ex) {}
        if (fresh && connection != null) {
            new Stopwatch();
            System.currentTimeMillis();
            final PackedResource cached;
            if ((cached = PackedResource.load(connection)) == null) {
                expired = true;
            }
            else {
                System.currentTimeMillis();
                packedResource.copyFrom(cached);
                loaded = true;
            }
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception ex2) {}
        }
        if (expired) {
            deleteIfStale(cachePath, lastModified);
        }
        return loaded;
    }

    /**
     * Returns the whole file of a fresh entry. Returns null when the entry is missing, expired (it
     * is then deleted), empty or cannot be read completely.
     */
    public final byte[] loadBytes(final String key) {
        byte[] data = null;
        final String cachePath = this.toCachePath(key);
        FileConnection connection = null;
        InputStream input = null;
        boolean expired = false;
        long lastModified = -1L;
        try {
            connection = (FileConnection) Connector.open(cachePath, 1);
            if (connection != null && connection.exists()) {
                lastModified = connection.lastModified();
                if (this.isExpired(lastModified)) {
                    expired = true;
                }
                else {
                    input = new BufferedInput(connection.openInputStream(), (byte) 0);
                }
            }
        }
        catch (Exception ex) {}
        if (input != null) {
            data = readFully(connection, input);
            try {
                input.close();
            }
            catch (Exception ex2) {}
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception ex3) {}
        }
        if (expired) {
            deleteIfStale(cachePath, lastModified);
        }
        return data;
    }

    /**
     * Reads exactly fileSize() bytes. A size of 0 or an unreadable size gives null, and so does an
     * end of stream or error before all bytes arrive.
     */
    private static byte[] readFully(final FileConnection fileConnection, final InputStream inputStream) {
        byte[] data = null;
        new Stopwatch();
        System.currentTimeMillis();
        int size = -1;
        try {
            size = (int) fileConnection.fileSize();
        }
        catch (Exception ex) {}
        if (size > 0) {
            data = new byte[size];
            int i = 0;
            while (i < size) {
                final int read;
                try {
                    if ((read = inputStream.read(data, i, size - i)) < 0) {
                        return null;
                    }
                }
                catch (Exception ex2) {
                    return null;
                }
                i += read;
            }
        }
        return data;
    }

    /**
     * Each call hands the write to a new FileSaveTask.
     */
    public final void saveAsync(final String key, final PackedResource packedResource) {
        new FileSaveTask(this, key, packedResource).startSaving();
    }

    /**
     * Deletes every .db file whose name contains match; a null or empty match deletes all of them.
     * A failure on one file is skipped so the rest are still tried.
     */
    public final void clearCache(final String match) {
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(this.basePath, 1);
        }
        catch (Exception ex) {}
        if (connection != null) {
            try {
                final Vector<String> vector = new Vector<String>();
                if (connection.exists()) {
                    final Enumeration list = connection.list();
                    while (list.hasMoreElements()) {
                        final String name;
                        if ((name = (String) list.nextElement()) == null || !name.endsWith(".db")) { continue; }
                        if (match != null && match.length() != 0 && name.indexOf(match) < 0) { continue; }
                        vector.addElement(name);
                    }
                    connection.close();
                }
                for (int i = 0; i < vector.size(); ++i) {
                    final String path = this.basePath + (String) vector.elementAt(i);
                    FileConnection file = null;
                    try {
                        file = (FileConnection) Connector.open(path, 3);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                    catch (Exception ex2) {}
                    if (file != null) {
                        try {
                            file.close();
                        }
                        catch (Exception ex3) {}
                    }
                }
            }
            catch (Exception ex4) {}
        }
    }

    public final String toCachePath(final String key) {
        String address = key;
        if (key.indexOf("http://") == -1) {
            if (key.indexOf("https://") != -1) {
                address = key.substring("https://".length());
            }
        }
        else {
            address = key.substring("http://".length());
        }
        final String name = address.replace('/', '-').replace('\\', '-').replace('?', '-').replace(':', '-').replace('@', '-');
        return this.basePath + "/" + name + ".db";
    }

    // entries without a time stamp, from the future or older than maxAge count as expired
    private boolean isExpired(final long lastModified) {
        if (lastModified <= 0L) {
            return true;
        }
        // With maxAge 60,000 and a file modified at 100,000, the entry is expired before 100,000
        // or after 160,000.
        final long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis < lastModified || currentTimeMillis > lastModified + this.maxAge;
    }
}
