// Stand-in for the Sony Ericsson AMS API class com.sonyericsson.ams.Application (an installed
// MIDlet suite), with the members the program calls. The stand-in ApplicationManager knows no
// application, so no instance is ever handed out.
package com.sonyericsson.ams;

public final class Application {

    Application() {
    }

    public int getStatus() {
        return 0;
    }

    public void stop() {
    }
}
