// Stand-in for the JSR-256 (Mobile Sensor API) class javax.microedition.sensor.SensorManager, with
// the member the program calls. There is one sensor, a 3-axis accelerometer ("acceleration",
// context "user", int channels x, y, z in 1/1000 g: 981 = 1 g) at the URL "sensor:acceleration...",
// which Connector.open opens through com.sun.cdc.io.j2me.sensor.Protocol. Its readings are set by:
// - a test: SensorManager.setAcceleration(x, y, z) queues one reading;
// - a run: the system property stubs.accelerometer=x,y,z[;x,y,z...], read every period; each new
//   value queues its readings.
// While a DataListener is set, one reading is delivered every 200 ms from a background thread: the
// next queued one, else the last one again (0,0,0 at first).
package javax.microedition.sensor;

import com.sun.cdc.io.j2me.sensor.Protocol;

public class SensorManager {

    private static final ChannelInfo CHANNEL = new ChannelInfo() {
        public int getDataType() {
            return 2;   // TYPE_INT
        }

        public MeasurementRange[] getMeasurementRanges() {
            return new MeasurementRange[0];
        }
    };

    private static final SensorInfo ACCELEROMETER = new SensorInfo() {
        public String getUrl() {
            return "sensor:acceleration;contextType=user;model=stand-in";
        }

        public String[] getPropertyNames() {
            return new String[0];
        }

        public ChannelInfo[] getChannelInfos() {
            return new ChannelInfo[] {CHANNEL, CHANNEL, CHANNEL};
        }
    };

    private SensorManager() {
    }

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        // A null quantity finds nothing here, unlike JSR-256, where null matches any quantity.
        if ("acceleration".equals(quantity) && (contextType == null || contextType.equals("user"))) {
            return new SensorInfo[] {ACCELEROMETER};
        }
        return new SensorInfo[0];
    }

    public static void setAcceleration(int x, int y, int z) {
        Protocol.addReading(x, y, z);
    }
}
