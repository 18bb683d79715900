// Stand-in for the JSR-256 (Mobile Sensor API) interface javax.microedition.sensor.DataListener.
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
