// Copy of MicroEmulator's own interface com.sun.cdc.io.ConnectionBaseInterface (same name, same single
// method), declared here only so that the stand-ins compile against the MIDP API jars. At run time
// either copy serves: MicroEmulator's Connector opens an unknown scheme "x:" by loading the class
// com.sun.cdc.io.j2me.x.Protocol and calling openPrim on it (see j2me/sensor/Protocol).
package com.sun.cdc.io;

import javax.microedition.io.Connection;

public interface ConnectionBaseInterface {

    Connection openPrim(String name, int mode, boolean timeouts);
}
