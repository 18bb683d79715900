// Stand-in for the JSR-234 (AMMS) interface javax.microedition.amms.control.ImageFormatControl,
// with the members the program calls (the output format of an image MediaProcessor).
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {

    void setFormat(String format);

    int setParameter(String parameter, int value);
}
