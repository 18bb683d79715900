/*
 * Installs a bare MIDlet as AppHolder.midlet and registers a proxy with MIDletBridge as the
 * emulator. The proxy serves JAD properties from a shared map and keeps record stores in memory.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

/**
 * Test set-up of the JAD properties: AppHolder.midlet is a bare MIDlet and
 * MicroEmulator's bridge answers getAppProperty from a map (and RMS from
 * memory), without starting the emulator.
 */
final class TestMidlet extends MIDlet {
    /**
     * The proxy looks properties up here on every call, so entries added after install still show
     * up.
     */
    static final Map<String, String> PROPERTIES = new Hashtable<String, String>();

    private TestMidlet() {
    }

    /** Installs the MIDlet and the properties; later puts into PROPERTIES are seen too. */
    static synchronized void install(Map<String, String> properties) throws Exception {
        // Properties are merged before the early return, so each later install still adds its
        // entries.
        PROPERTIES.putAll(properties);
        if (AppHolder.midlet != null) {
            return;
        }
        Class<?> emulatorType = Class.forName("org.microemu.MicroEmulator");
        final Object records = Class.forName("org.microemu.util.MemoryRecordStoreManager").newInstance();
        // The proxy answers getAppProperty, getRecordStoreManager, checkPermission and
        // platformRequest; every other method returns null.
        Object emulator = Proxy.newProxyInstance(emulatorType.getClassLoader(), new Class<?>[] { emulatorType },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getAppProperty")) {
                            // A key that isn't in the map gives null.
                            return PROPERTIES.get(args[0]);
                        } else if (name.equals("getRecordStoreManager")) {
                            return records;
                        } else if (name.equals("checkPermission")) {
                            return Integer.valueOf(1);
                        } else if (name.equals("platformRequest")) {
                            return Boolean.FALSE;
                        }
                        return null;
                    }
                });
        Class.forName("org.microemu.MIDletBridge").getMethod("setMicroEmulator", emulatorType).invoke(null, emulator);
        // This is assigned last, so if a reflective step throws, midlet stays null and the next
        // install tries again.
        AppHolder.midlet = new TestMidlet();
    }

    /**
     * The lifecycle methods do nothing, because the emulator is never started.
     */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
