/*
 * A cacheable group of images tied to an ImageCache owner. It reports its size as two bytes per
 * pixel summed over all images.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ImageList
implements StreamWritable {
    Vector images;
    final ImageCache owner;

    ImageList(ImageCache owner) {
        this.owner = owner;
        this.images = new Vector();
    }

    public ImageList(ImageCache owner, Image image) {
        this.owner = owner;
        this.images = new Vector();
        this.images.addElement(image);
    }

    public final void write(DataOutputStream stream) {
    }

    /**
     * The shift doubles width times height, so a 40 by 40 image counts 3200 bytes.
     */
    public final int getByteCount() {
        int total = 0;
        for (int index = 0; index < this.images.size(); ++index) {
            Image image = (Image)this.images.elementAt(index);
            total += image.getWidth() * image.getHeight() << 1;
        }
        return total;
    }
}
