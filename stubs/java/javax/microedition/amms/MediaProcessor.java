// Stand-in for the JSR-234 (AMMS) interface javax.microedition.amms.MediaProcessor, with the
// members the program calls. GlobalManager hands out an image processor that really scales.
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {

    void setInput(InputStream input, int length) throws MediaException;

    void setOutput(OutputStream output);

    void start() throws MediaException;

    void complete() throws MediaException;
}
