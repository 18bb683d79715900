/*
 * Interface for an object that holds an image, reports its size and paints itself at an offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Renderable {

    public abstract void setImage(Image img);

    public abstract Image getImage();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void paint(Graphics g, int dx, int dy);

}
