// Stand-in for the Sony Ericsson AMS API class com.sonyericsson.ams.NoSuchApplicationException,
// thrown by ApplicationManager.getApplication for an application that is not installed.
package com.sonyericsson.ams;

public class NoSuchApplicationException extends Exception {

    public NoSuchApplicationException(String message) {
        super(message);
    }
}
