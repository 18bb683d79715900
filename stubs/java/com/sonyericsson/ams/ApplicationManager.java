// Stand-in for the Sony Ericsson AMS API class com.sonyericsson.ams.ApplicationManager, with the
// members the program calls. No other application is installed: getApplication always throws
// NoSuchApplicationException. installApplication does not install anything: it records the
// JAD/JAR URLs it was given in `installs` (String[] {jadUrl, jarUrl}, in call order) and prints a line.
package com.sonyericsson.ams;

import java.util.Vector;

public final class ApplicationManager {

    public static final Vector installs = new Vector();

    private static final ApplicationManager instance = new ApplicationManager();

    private ApplicationManager() {
    }

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public Application getApplication(String vendor, String name) throws NoSuchApplicationException {
        throw new NoSuchApplicationException(vendor + "/" + name);
    }

    public void installApplication(String jadUrl, String jarUrl, boolean flag) {
        installs.addElement(new String[] {jadUrl, jarUrl});
        System.out.println("ApplicationManager stand-in: install " + jadUrl + " " + jarUrl);
    }
}
