// Stand-in for the JSR-256 (Mobile Sensor API) interface javax.microedition.sensor.Data (the values
// of one channel), with the member the program calls.
package javax.microedition.sensor;

public interface Data {

    int[] getIntValues();
}
