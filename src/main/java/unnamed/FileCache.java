package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCache implements Runnable {
    public Thread worker;
    public boolean running;
    private Object lock;
    private String basePath;
    public long maxAge;

    private static volatile FileCache instance;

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
                connection = (FileConnection) Connector.open(this.basePath, 1);
            } catch (Exception ex) {}
            if (connection != null) {
                try {
                    final Vector vector = new Vector<String>();
                    if (connection.exists()) {
                        final Enumeration list = connection.list();
                        while (this.running && list.hasMoreElements()) {
                            final String e;
                            if ((e = (String) list.nextElement()) == null || !e.endsWith(".db")) { continue; }
                            vector.addElement(e);
                        }
                        connection.close();
                    }
                    int i = 0;
                    while (this.running && i < vector.size()) {
                        final String s = this.basePath + (String) vector.elementAt(i);
                        long lastModified = -1L;
                        FileConnection connection2 = null;
                        boolean b = false;
                        try {
                            connection2 = (FileConnection) Connector.open(s, 1);
                            b = true;
                            lastModified = ((connection2 == null) ? -1L : connection2.lastModified());
                            b = this.isExpired(lastModified);
                        }
                        catch (Exception ex3) {}
                        if (connection2 != null) {
                            try {
                                connection2.close();
                            }
                            catch (Exception ex4) {}
                        }
                        if (b) {
                            deleteIfStale(s, lastModified);
                        }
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

    public static boolean deleteIfStale(final String s, final long n) {
        boolean b = false;
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(s, 3);
            if (connection != null && connection.exists()) {
                boolean b2 = true;
                if (n > 0L && connection.lastModified() != n) {
                    b2 = false;
                }
                if (b2) {
                    connection.delete();
                    b = true;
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
        return b;
    }

    public final boolean loadInto(final String s, final PackedResource packedResource) {
        boolean b = false;
        final String cachePath = this.toCachePath(s);
        FileConnection connection = null;
        boolean b2 = false;
        boolean b3 = false;
        long lastModified = -1L;
        try {
            connection = (FileConnection) Connector.open(cachePath, 1);
            if (connection != null && connection.exists()) {
                lastModified = connection.lastModified();
                b3 = this.isExpired(lastModified);
                if (!b3) {
                    b2 = true;
                }
            }
        }
        catch (Exception ex) {}
        if (b2 && connection != null) {
            new Stopwatch();
            System.currentTimeMillis();
            final PackedResource load;
            if ((load = PackedResource.load(connection)) == null) {
                b3 = true;
            }
            else {
                System.currentTimeMillis();
                packedResource.copyFrom(load);
                b = true;
            }
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception ex2) {}
        }
        if (b3) {
            deleteIfStale(cachePath, lastModified);
        }
        return b;
    }

    public final byte[] loadBytes(final String s) {
        byte[] readFully = null;
        final String cachePath = this.toCachePath(s);
        FileConnection connection = null;
        InputStream o = null;
        boolean b = false;
        long lastModified = -1L;
        try {
            connection = (FileConnection) Connector.open(cachePath, 1);
            if (connection != null && connection.exists()) {
                lastModified = connection.lastModified();
                if (this.isExpired(lastModified)) {
                    b = true;
                }
                else {
                    o = new BufferedInput(connection.openInputStream(), (byte) 0);
                }
            }
        }
        catch (Exception ex) {}
        if (o != null) {
            readFully = readFully(connection, o);
            try {
                o.close();
            }
            catch (Exception ex2) {}
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception ex3) {}
        }
        if (b) {
            deleteIfStale(cachePath, lastModified);
        }
        return readFully;
    }

    private static byte[] readFully(final FileConnection fileConnection, final InputStream inputStream) {
        byte[] array = null;
        new Stopwatch();
        System.currentTimeMillis();
        int int1 = -1;
        try {
            int1 = (int) fileConnection.fileSize();
        }
        catch (Exception ex) {}
        if (int1 > 0) {
            array = new byte[int1];
            int i = 0;
            while (i < int1) {
                final int read;
                try {
                    if ((read = inputStream.read(array, i, int1 - i)) < 0) {
                        return null;
                    }
                }
                catch (Exception ex2) {
                    return null;
                }
                i += read;
            }
        }
        return array;
    }

    public final void loadAsync(final String s, final PackedResource packedResource) {
        new FileSaveTask(this, s, packedResource).start3();
    }

    public final void clearCache(final String s) {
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
                        final String e;
                        if ((e = (String) list.nextElement()) == null || !e.endsWith(".db")) { continue; }
                        if (s != null && s.length() != 0 && e.indexOf(s) < 0) { continue; }
                        vector.addElement(e);
                    }
                    connection.close();
                }
                for (int i = 0; i < vector.size(); ++i) {
                    final String s2 = this.basePath + (String) vector.elementAt(i);
                    FileConnection connection2 = null;
                    try {
                        connection2 = (FileConnection) Connector.open(s2, 3);
                        if (connection2 != null && connection2.exists()) {
                            connection2.delete();
                        }
                    }
                    catch (Exception ex2) {}
                    if (connection2 != null) {
                        try {
                            connection2.close();
                        }
                        catch (Exception ex3) {}
                    }
                }
            }
            catch (Exception ex4) {}
        }
    }

    public final String toCachePath(final String s) {
        String s2 = s;
        if (s.indexOf("http://") == -1) {
            if (s.indexOf("https://") != -1) {
                s2 = s.substring("https://".length());
            }
        }
        else {
            s2 = s.substring("http://".length());
        }
        final String replace = s2.replace('/', '-').replace('\\', '-').replace('?', '-').replace(':', '-').replace('@', '-');
        return this.basePath + "/" + replace + ".db";
    }

    // entries without a time stamp, from the future or older than maxAge count as expired
    private boolean isExpired(final long n) {
        if (n <= 0L) {
            return true;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis < n || currentTimeMillis > n + this.maxAge;
    }
}
