/*
 * Scales an ARGB pixel copy of an Image to a target size, then returns the result as an Image or
 * draws it directly. setImage captures the pixels and, when no target size is set yet, takes the
 * source size. setSize and useNearestScaling only mark the output dirty; the real rescale runs
 * lazily in toRgbImage or paint. Mode 0 samples the nearest pixel with 16.16 fixed-point steps.
 * Mode 1 blends bilinearly in two passes. Mode 2 first halves large reductions by 2x2 averaging
 * and then blends bilinearly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler implements Renderable {
    /**
     * Selects the rescale path: 0 nearest pixel, 1 bilinear, 2 halving then bilinear.
     */
    private int mode;
    private int[] source;
    private int[] output;
    private int targetWidth;
    private int targetHeight;
    private int srcWidth;
    private int srcHeight;
    /**
     * Set whenever the size or mode changes, so the next toRgbImage or paint rebuilds output
     * first.
     */
    private boolean dirty;
    /**
     * True when any source pixel has a non-zero top byte. It is passed to createRGBImage and
     * drawRGB as their alpha flag.
     */
    private boolean hasAlpha;

    public ImageScaler() {
        this.mode = 0;
        source = null;
        output = null;
        targetWidth = 0;
        targetHeight = 0;
    }

    public ImageScaler(final Image image) {
        this();
        this.setImage(image);
    }

    public final void setImage(final Image image) {
        // A null image leaves the current pixels and size unchanged.
        if (image == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        source = pixels;
        srcWidth = width;
        srcHeight = height;
        hasAlpha = false;
        for (int i = 0; i < srcWidth * srcHeight; ++i) {
            if ((source[i] & 0xFF000000) != 0x0) {
                hasAlpha = true;
                break;
            }
        }
        // Only the first image sets the target size. A later image keeps the target size already
        // chosen.
        if (targetWidth == 0 || targetHeight == 0) {
            this.setSize(srcWidth, srcHeight);
        }
    }

    public final Image toRgbImage() {
        if (dirty) {
            this.rescale();
        }
        return Image.createRGBImage(output, targetWidth, targetHeight, hasAlpha);
    }

    public final int getTargetWidth() {
        return targetWidth;
    }

    public final int getTargetHeight() {
        return targetHeight;
    }

    // Renderable: the scaled image and its size
    public final Image getImage() {
        return toRgbImage();
    }

    public final int getWidth() {
        return getTargetWidth();
    }

    public final int getHeight() {
        return getTargetHeight();
    }

    public final void useNearestScaling() {
        mode = 1;
        dirty = true;
    }

    /**
     * The same size, or -1 for both sides, changes nothing. A -1 on one side keeps the current
     * target's aspect ratio. For example, a 200x100 target with setSize(-1, 50) gives a width of
     * 200*50/100 = 100.
     */
    public final void setSize(int width, int height) {
        if (width == targetWidth && height == targetHeight) {
            return;
        }
        if (width == -1 && height == -1) {
            return;
        }
        if (width == -1) {
            width = targetWidth * height / targetHeight;
        } else if (height == -1) {
            height = targetHeight * width / targetWidth;
        }
        targetWidth = width;
        targetHeight = height;
        dirty = true;
    }

    public final void rescale() {
        if (mode == 1) {
            output = new int[targetHeight * targetWidth];
            output = bilinearScale(source, srcWidth, srcHeight, output, targetWidth, targetHeight, hasAlpha);
        } else if (mode == 2) {
            int[] pixels = source;
            int width = srcWidth;
            int height = srcHeight;
            // Halving is used only when the target is under half the source on both axes.
            // Otherwise mode 2 is plain bilinear from the source.
            if (targetWidth < srcWidth >>> 1 && targetHeight < srcHeight >>> 1) {
                // halve the image by 2x2 averaging until it is close to the target size
                int halfWidth = width >> 1;
                int halfHeight = height >> 1;
                // Each pass builds a level half the current width and height from the previous
                // level, which is held in output for the pass. It stops once the next halving
                // would no longer exceed the target on both sides.
                for (; halfWidth > targetWidth && halfHeight > targetHeight; halfWidth >>>= 1, halfHeight >>>= 1) {
                    output = pixels;
                    pixels = new int[halfWidth * halfHeight];
                    final int columns = width >> 1;
                    final int rows = height >> 1;
                    for (int i = 0; i < rows; ++i) {
                        final int outRow = i * columns;
                        final int inRow = i * width;
                        for (int j = 0; j < columns; ++j) {
                            final int from = j + inRow << 1;
                            // Each channel is shifted right by 2 and masked to 6 bits, so four
                            // quarter values add up without carrying into the next byte. For
                            // example, red values 200, 100, 40 and 60 give 50+25+10+15 = 100.
                            pixels[j + outRow] = (output[from] >> 2 & 0x3F3F3F3F) + (output[from + 1] >> 2 & 0x3F3F3F3F) + (output[from + width] >> 2 & 0x3F3F3F3F) + (output[from + width + 1] >> 2 & 0x3F3F3F3F);
                        }
                    }
                    width >>>= 1;
                    height >>>= 1;
                }
                output = new int[targetHeight * targetWidth];
                output = bilinearScale(pixels, halfWidth << 1, halfHeight << 1, output, targetWidth, targetHeight, hasAlpha);
            } else {
                output = new int[targetHeight * targetWidth];
                output = bilinearScale(pixels, srcWidth, srcHeight, output, targetWidth, targetHeight, hasAlpha);
            }
        } else {
            // Samples the pixel under each output pixel's center, in 16.16 fixed point, starting
            // half a step in. For example, 100 source columns scaled to 40 give stepX = 163840
            // (2.5 pixels). The x positions 1.25, 3.75 and 6.25 pick columns 1, 3 and 6.
            output = new int[targetHeight * targetWidth];
            final int srcWidth = this.srcWidth;
            final int srcHeight = this.srcHeight;
            final int targetWidth = this.targetWidth;
            final int targetHeight = this.targetHeight;
            final int stepY = (srcHeight << 16) / targetHeight;
            final int stepX = (srcWidth << 16) / targetWidth;
            int y = stepY >> 1;
            for (int j = 0; j < targetHeight; ++j) {
                int x = stepX >> 1;
                final int outRow = j * targetWidth;
                final int srcRow = y >> 16;
                int k = 0;
                while (k < targetWidth) {
                    output[k + outRow] = source[(x >> 16) + srcRow * srcWidth];
                    ++k;
                    x += stepX;
                }
                y += stepY;
            }
        }
        dirty = false;
    }

    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        if (dirty) {
            this.rescale();
        }
        graphics.drawRGB(output, 0, targetWidth, x, y, targetWidth, targetHeight, hasAlpha);
    }

    /**
     * Works in two passes. First it blends horizontal neighbours for every source row into
     * scaledRows, which is outWidth by height. Then it blends vertically between adjacent rows of
     * that buffer. Steps span width-1 and height-1, so column+1 and row+1 stay inside the data.
     * The fractional part is cut to 8 bits (0..255) for ColorUtil. For example, width 10 to
     * outWidth 4 gives a step of 2.25; the first sample at 1.125 uses columns 1 and 2 with weight
     * 32.
     */
    private static int[] bilinearScale(final int[] pixels, final int width, final int height, final int[] out, final int outWidth, final int outHeight, final boolean alpha) {
        final int[] scaledRows = new int[outWidth * height];
        final int stepX = (width - 1 << 16) / outWidth;
        final int stepY = (height - 1 << 16) / outHeight;
        int startX = stepX >> 1;
        for (int i = 0; i < height; ++i) {
            int x = startX;
            final int outRow = i * outWidth;
            final int inRow = i * width;
            for (int j = 0; j < outWidth; ++j) {
                final int column = x >> 16;
                if (alpha) {
                    scaledRows[j + outRow] = ColorUtil.blendArgb(pixels[column + inRow], pixels[column + 1 + inRow], x - (column << 16) >> 8);
                } else {
                    scaledRows[j + outRow] = ColorUtil.blendRgb(pixels[column + inRow], pixels[column + 1 + inRow], x - (column << 16) >> 8);
                }
                x += stepX;
            }
        }
        int y = stepY >> 1;
        for (int k = 0; k < outHeight; ++k) {
            final int outRow = k * outWidth;
            final int row;
            final int inRow = (row = y >> 16) * outWidth;
            for (int l = 0; l < outWidth; ++l) {
                if (alpha) {
                    out[l + outRow] = ColorUtil.blendArgb(scaledRows[l + inRow], scaledRows[l + inRow + outWidth], y - (row << 16) >> 8);
                } else {
                    out[l + outRow] = ColorUtil.blendRgb(scaledRows[l + inRow], scaledRows[l + inRow + outWidth], y - (row << 16) >> 8);
                }
            }
            y += stepY;
        }
        return out;
    }
}
