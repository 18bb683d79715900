// Stand-in for the JSR-234 (AMMS) interface
// javax.microedition.amms.control.imageeffect.ImageTransformControl, with the members the program
// calls (crop and scale in an image MediaProcessor).
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface ImageTransformControl extends Control {

    void setEnabled(boolean enabled);

    void setEnforced(boolean enforced);

    int getSourceWidth();

    int getSourceHeight();

    void setSourceRect(int x, int y, int width, int height);

    void setTargetSize(int width, int height, int rotation);
}
