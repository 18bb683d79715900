// Stand-in for the JSR-256 (Mobile Sensor API) class javax.microedition.sensor.MeasurementRange,
// the element type of ChannelInfo.getMeasurementRanges() (the program does not read it).
package javax.microedition.sensor;

public class MeasurementRange {

    MeasurementRange() {
    }
}
