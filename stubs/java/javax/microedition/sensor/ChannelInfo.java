// Stand-in for the JSR-256 (Mobile Sensor API) interface javax.microedition.sensor.ChannelInfo,
// with the members the program calls.
package javax.microedition.sensor;

public interface ChannelInfo {

    int getDataType();

    MeasurementRange[] getMeasurementRanges();
}
