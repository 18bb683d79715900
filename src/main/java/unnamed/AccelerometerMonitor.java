package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
* This class provides accelerometer data monitoring.
*/

public final class AccelerometerMonitor implements DataListener {

	/*
	Self-reference used for implementing the "Singleton" pattern.
	*/
	private static volatile AccelerometerMonitor instance = null;

	/*
	The connection to the accelerometer.
	*/
	private SensorConnection connection = null;

	/*
	Last values received by listener.
	*/
	private int lastX = 0;
	private int lastY = 0;
	private int lastZ = 0;

	/*
	Last delta received by listener.
	*/
	private int deltaX = 0;
	private int deltaY = 0;
	private int deltaZ = 0;

	/*
	Synchronization object for reading and writing values/deltas.
	*/
	private Object valueLock = new Object();

	/*
	Synchronization object for reading and writing listeners.
	*/
	private Object listenerLock = new Object();

	/*
	The collection of listeners.
	*/
	private Vector listeners = new Vector();

	/*
	Private constructor, part of "Singleton" pattern implementation.
	*/
	private AccelerometerMonitor() {
		System.getProperty("microedition.sensor.version");
	}

	/*
	Private helper method for starting the sensor.
	*/
	private boolean startSensors() {
		// The first search passes a null context type, so sensors of every context are returned.
		String accelerometerSymbolicName = "acceleration";
		// Get all accelerometer sensors
		SensorInfo[] sensorInfos = SensorManager.findSensors(accelerometerSymbolicName, null);

		// Sensors are tried in order, and the first one that opens and accepts the listener is
		// kept.
		for(int i = 0; i < sensorInfos.length; i++) {
			String sensorUrl = sensorInfos[i].getUrl();

			try {
				// Setup the accelerometer connection
				this.connection = (SensorConnection)Connector.open(sensorUrl);

				// Create a new listener
				this.connection.setDataListener(this, 5);

				SensorInfo[] userInfos = SensorManager.findSensors(accelerometerSymbolicName, "user");
				for(int k = 0; k < userInfos.length; k++) {
					SensorInfo info = userInfos[k];
					info.getUrl();
					info.getPropertyNames();

					/* Query every channel */
					ChannelInfo[]  channelInfos = info.getChannelInfos();
					// A user-context sensor without exactly three channels still ends in success,
					// because the connection opened above already delivers data.
					if(channelInfos.length != 3) {
						return true;
					}

					for(int j = 0; j < channelInfos.length; j++) {
						ChannelInfo channelInfo = channelInfos[j];
						channelInfo.getDataType();
						channelInfo.getMeasurementRanges();
					}
				}

				// Success keeps the open connection in this.connection, which dataReceived
				// compares against.
				return true;
			} catch(IllegalArgumentException e) {
			} catch(ConnectionNotFoundException e) {
			} catch(IOException e) {
			} catch(SecurityException e) {
			} catch(Exception e) {
			}

			// close what was opened before the failure
			if(this.connection != null) {
				// Any failure while opening or querying lands here: the partly opened connection
				// is closed and the next sensor is tried.
				try {
					this.connection.close();
				} catch(Exception e) {
				}
				this.connection = null;
			}
		}

		/*
		fallback if no sensor could be opened
		*/
		this.connection = null;

		// This is reached when no sensor was found or none could be opened. addListener ignores
		// the result, so listeners stay registered without data.
		return false;
	}

	/*
	Implement "Singleton" pattern: if the instance hasn't been created
	for this class, create it, else return the instance reference.
	*/
	public static AccelerometerMonitor getInstance() {
		if(instance == null) {
			instance = new AccelerometerMonitor();
		}
		return instance;
	}

	/*
	Adds a listener to this monitor.
	*/
	public final void addListener(AccelerometerListener listener) {
		// Sensors start only when the list goes from empty to one. If they fail, nothing retries
		// until every listener has been removed and one is added again.
		synchronized(this.listenerLock) {
			// If this is the first listener, start the sensors
			if(this.listeners.size() == 0) {
				this.startSensors();
			}

			// Remove any existing listener instance
			this.listeners.removeElement(listener);
			// and add it
			this.listeners.addElement(listener);
		}
	}

	/*
	Removes a listener from this monitor.
	*/
	public final void removeListener(AccelerometerListener listener) {
		// Removing an unregistered listener is harmless. The connection closes only when the list
		// becomes empty.
		synchronized(this.listenerLock) {
			// Remove any existing listener instance
			this.listeners.removeElement(listener);

			// If we're down to 0 listeners, close the accelerometer
			if(this.listeners.size() == 0) {
				// Close the connection
				if(this.connection != null) {
					// The listener is detached before closing, so no callback arrives on a closing
					// connection.
					this.connection.removeDataListener();
					try {
						this.connection.close();
					} catch(Exception e) {
					}
				}

				// clear the connection
				this.connection = null;
			} // end of: if ( this.listeners.size() == 0 )
		} // end of: synchronized ( this.listenerLock )
	}

	/**
	 * Sensor callback. Data from any connection other than the current one is dropped, including
	 * late buffers from a connection that was already closed.
	 */
	public final void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost) {
		int iX = 0;
		int iY = 0;
		int iZ = 0;

		// Check data received
		if((data == null) || (data.length == 0) || (sensor != this.connection)) {
			return;
		}

		// Compute the average over each valid channel

		if(data.length > 0) {
			// Channels map to x, y and z in channel order. Missing channels stay 0.
			iX = SimpleHttpClient.average(data[0].getIntValues());
		}

		if(data.length > 1) {
			iY = SimpleHttpClient.average(data[1].getIntValues());
		}

		if(data.length > 2) {
			iZ = SimpleHttpClient.average(data[2].getIntValues());
		}

		// Update the values
		synchronized(this.valueLock) {
			// Deltas are taken against the previous sample. The last values are never reset, so
			// the first sample after a restart compares with the last sample of the previous
			// session. Example: lastX 200 and new x 280 give deltaX 80.
			this.deltaX = iX - this.lastX;
			this.deltaY = iY - this.lastY;
			this.deltaZ = iZ - this.lastZ;
			this.lastX = iX;
			this.lastY = iY;
			this.lastZ = iZ;
		} // end of: synchronized ( this.valueLock )

		{
			//Get copies of our data
			int x;
			int y;
			int z;
			int currDeltaX;
			int currDeltaY;
			int currDeltaZ;

			synchronized(this.valueLock) {
				x = this.lastX;
				y = this.lastY;
				z = this.lastZ;
				currDeltaX = this.deltaX;
				currDeltaY = this.deltaY;
				currDeltaZ = this.deltaZ;
			}

			// Map the tilt and the movement of each axis to direction flags.
			int tilt = 0;
			int lrx;

			// left-right-x-axis
			lrx = 0;

			// x-angle left/right
			if(x > 300) {
				// Tilt bits: x uses 4 and 8, y uses 1 and 2, z uses 16 and 32, each past ±300
				// exclusive. Example: x 350 and y -400 give 4|2 = 6.
				tilt = 4;
			} else if(x < (-300)) {
				tilt = 8;
			}

			// y-angle up/down
			if(y > 300) {
				tilt |= 1;
			} else if(y < (-300)) {
				tilt |= 2;
			}

			// z-angle bottom up/down
			if(z > 300) {
				tilt |= 16;
			} else if(z < (-300)) {
				tilt |= 32;
			}

			// Movement uses the tilt bits with a ±50 threshold, but for z the bits are reversed: a
			// positive delta sets 32 and a negative one sets 16.
			if(currDeltaX > 50) {
				lrx = 4;
			} else if(currDeltaX < (-50)) {
				lrx = 8;
			}

			//
			// find current movement
			//
			int movement = lrx;
			if(currDeltaY > 50) {
				movement |= 1;
			} else if(currDeltaY < (-50)) {
				movement |= 2;
			}

			if(currDeltaZ > 50) {
				movement |= 32;
			} else if(currDeltaZ < (-50)) {
				movement |= 16;
			}

			// collision detection: force in g (1 g = 981 units)
			double g_force_x = (double)x / (double)981;
			double g_force_y = (double)y / (double)981;
			double g_force_z = (double)z / (double)981;

			boolean collidated = false;

			if(g_force_x > 1.2 || g_force_x < (-1.2)) {
				collidated = true;
			} else if(g_force_y > 1.2 || g_force_y < (-1.2)) {
				collidated = true;
			} else if(g_force_z > 1.4 || g_force_z < (-1.4)) {
				collidated = true;
			}

			// call listeners
			synchronized(this.listenerLock) {
				// Listeners run while listenerLock is held, so addListener and removeListener from
				// other threads wait until every listener returns.
				for(int curListener = 0; curListener < listeners.size(); curListener++) {
					AccelerometerListener checkedListener = (AccelerometerListener) this.listeners.elementAt(curListener);
					checkedListener.onAcceleration(tilt, movement, collidated);
				}
			}
		}
	}
}
