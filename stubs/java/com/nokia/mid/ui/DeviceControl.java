// Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl, with the member the program
// calls. The emulator has no backlight: setLights does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
