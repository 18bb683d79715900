/*
 * Draws an image, or a rectangle cut from it, with its top-left corner at the given point. The
 * reported size and the drawn size both come from the region when one is set and from the whole
 * image otherwise. A holder with no image has zero size and draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of an image (the whole image unless a region is set).
 */
class ImageHolderBase implements Renderable {
    Image image;
    private int regionX;
    private int regionY;
    /**
     * A negative width or height means no region is set, so getWidth and getHeight fall back to
     * the image's own size.
     */
    private int regionWidth = -1;
    private int regionHeight = -1;

    ImageHolderBase() {
    }

    ImageHolderBase(Image image) {
        this.image = image;
    }

    /** Crops the image to the rectangle at (x, y). */
    public final void setRegion(int x, int y, int width, int height) {
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
    }

    public final void setSize(int x, int y, int width, int height) {
        setRegion(x, y, width, height);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        if (image == null) {
            return 0;
        }
        return regionWidth < 0 ? image.getWidth() : regionWidth;
    }

    public int getHeight() {
        if (image == null) {
            return 0;
        }
        return regionHeight < 0 ? image.getHeight() : regionHeight;
    }

    public void paint(Graphics g, int dx, int dy) {
        if (image == null) {
            return;
        }
        // The region's corner is clamped into the image and its size cut to what remains, so
        // drawRegion always gets a rectangle inside the image. For example, a 100-wide image with
        // region x 80 and width 40 draws only 20 columns.
        int x = Math.max(0, Math.min(regionX, image.getWidth()));
        int y = Math.max(0, Math.min(regionY, image.getHeight()));
        int width = Math.min(getWidth(), image.getWidth() - x);
        int height = Math.min(getHeight(), image.getHeight() - y);
        if (width > 0 && height > 0) {
            g.drawRegion(image, x, y, width, height, 0, dx, dy, Graphics.LEFT | Graphics.TOP);
        }
    }
}
