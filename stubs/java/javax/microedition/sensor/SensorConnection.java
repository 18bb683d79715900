// Stand-in for the JSR-256 (Mobile Sensor API) interface javax.microedition.sensor.SensorConnection,
// with the members the program calls. Connector.open of a sensor URL gives one: MicroEmulator's
// Connector finds the stand-in com.sun.cdc.io.j2me.sensor.Protocol for the "sensor:" scheme.
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    void setDataListener(DataListener listener, int bufferSize);

    void removeDataListener();
}
