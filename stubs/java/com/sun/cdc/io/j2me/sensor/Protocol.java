// Stand-in for the device's "sensor:" connection scheme (JSR-256): MicroEmulator's Connector loads this
// class for a "sensor:..." URL and calls openPrim. The connection is the accelerometer of
// javax.microedition.sensor.SensorManager: while a DataListener is set, a background thread delivers
// one reading (x, y, z channels) every 200 ms. Readings come from SensorManager.setAcceleration and the
// system property stubs.accelerometer=x,y,z[;x,y,z...] (see SensorManager).
package com.sun.cdc.io.j2me.sensor;

import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import com.sun.cdc.io.ConnectionBaseInterface;

public class Protocol implements ConnectionBaseInterface, SensorConnection, Runnable {

    private static final Vector pending = new Vector();
    private static int[] current = {0, 0, 0};
    private static String lastProperty;

    private DataListener listener;
    private int bufferSize;
    private Thread thread;

    public Connection openPrim(String name, int mode, boolean timeouts) {
        if (name.indexOf("acceleration") < 0) {
            throw new IllegalArgumentException("No such sensor: " + name);
        }
        return new Protocol();
    }

    public static void addReading(int x, int y, int z) {
        synchronized (pending) {
            pending.addElement(new int[] {x, y, z});
        }
    }

    private static int[] nextReading() {
        synchronized (pending) {
            String property = System.getProperty("stubs.accelerometer");
            if (property != null && !property.equals(lastProperty)) {
                lastProperty = property;
                String[] readings = property.split(";");
                for (int i = 0; i < readings.length; i++) {
                    String[] v = readings[i].split(",");
                    addReading(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
                }
            }
            if (!pending.isEmpty()) {
                current = (int[]) pending.elementAt(0);
                pending.removeElementAt(0);
            }
            return current;
        }
    }

    public synchronized void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        // A bufferSize below 1 is raised to 1 here, whereas JSR-256 throws
        // IllegalArgumentException.
        this.bufferSize = Math.max(1, bufferSize);
        if (thread == null && listener != null) {
            thread = new Thread(this, "sensor stand-in");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void removeDataListener() {
        listener = null;
        thread = null;
    }

    public void close() {
        removeDataListener();
    }

    public void run() {
        while (true) {
            DataListener l;
            Data[] data = new Data[3];
            synchronized (this) {
                if (thread != Thread.currentThread() || listener == null) {
                    return;
                }
                l = listener;
                int[] reading = nextReading();
                for (int i = 0; i < 3; i++) {
                    // Every buffered value repeats one reading, unlike a real sensor, which fills
                    // the buffer with successive measurements.
                    final int[] values = new int[bufferSize];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = reading[i];
                    }
                    data[i] = new Data() {
                        public int[] getIntValues() {
                            return values;
                        }
                    };
                }
            }
            // Data loss is always reported as false.
            l.dataReceived(this, data, false);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
