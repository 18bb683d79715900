package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Makes translucent copies of an image.
 */
public final class TintedImage {
    private Image source;
    private int alpha = 255;

    public final void setSource(Image source) {
        this.source = source;
    }

    /** @param alpha 0 (invisible) to 255 (as the source) */
    public final void setAlpha(int alpha) {
        // Out-of-range values are clamped. For example, 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    /** @return a copy of the source with its opacity scaled by the alpha, or null without source */
    public final Image getImage() {
        if (source == null) {
            return null;
        }
        // A new image is built on each call, and nothing is cached.
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only the alpha is scaled. For example, alpha 200 at setting 128 gives 200 * 128 /
            // 255 = 100.
            int a = ((pixels[i] >>> 24) * alpha) / 255;
            pixels[i] = (a << 24) | (pixels[i] & 0x00FFFFFF);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
