// Stand-in for the JSR-256 (Mobile Sensor API) interface javax.microedition.sensor.SensorInfo,
// with the members the program calls.
package javax.microedition.sensor;

public interface SensorInfo {

    String getUrl();

    String[] getPropertyNames();

    ChannelInfo[] getChannelInfos();
}
