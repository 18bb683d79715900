package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler implements Renderable {
    private int mode;
    private int[] source;
    private int[] output;
    private int targetWidth;
    private int targetHeight;
    private int srcWidth;
    private int srcHeight;
    private boolean dirty;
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
        for (int i3 = 0; i3 < srcWidth * srcHeight; ++i3) {
            if ((source[i3] & 0xFF000000) != 0x0) {
                hasAlpha = true;
                break;
            }
        }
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

    public final void setSize(int n1, int n) {
        if (n1 == targetWidth && n == targetHeight) {
            return;
        }
        if (n1 == -1 && n == -1) {
            return;
        }
        if (n1 == -1) {
            n1 = targetWidth * n / targetHeight;
        } else if (n == -1) {
            n = targetHeight * n1 / targetWidth;
        }
        targetWidth = n1;
        targetHeight = n;
        dirty = true;
    }

    public final void rescale() {
        if (mode == 1) {
            output = new int[targetHeight * targetWidth];
            output = bilinearScale(source, srcWidth, srcHeight, output, targetWidth, targetHeight, hasAlpha);
        } else if (mode == 2) {
            int[] output2 = source;
            int a4 = srcWidth;
            int a5 = srcHeight;
            if (targetWidth < srcWidth >>> 1 && targetHeight < srcHeight >>> 1) {
                // halve the image by 2x2 averaging until it is close to the target size
                int n5 = a4 >> 1;
                int n6 = a5 >> 1;
                for (; n5 > targetWidth && n6 > targetHeight; n5 >>>= 1, n6 >>>= 1) {
                    output = output2;
                    output2 = new int[n5 * n6];
                    final int[] output3 = output;
                    final int n7 = a5;
                    final int a6 = a4;
                    final int[] array = output2;
                    final int[] output4 = output3;
                    final int n8 = a6 >> 1;
                    final int n9 = n7 >> 1;
                    for (int i = 0; i < n9; ++i) {
                        final int n10 = i * n8;
                        final int n11 = i * a6;
                        for (int j = 0; j < n8; ++j) {
                            final int n12 = j + n11 << 1;
                            array[j + n10] = (output4[n12] >> 2 & 0x3F3F3F3F) + (output4[n12 + 1] >> 2 & 0x3F3F3F3F) + (output4[n12 + a6] >> 2 & 0x3F3F3F3F) + (output4[n12 + a6 + 1] >> 2 & 0x3F3F3F3F);
                        }
                    }
                    a4 >>>= 1;
                    a5 >>>= 1;
                }
                output = new int[targetHeight * targetWidth];
                output = bilinearScale(output2, n5 << 1, n6 << 1, output, targetWidth, targetHeight, hasAlpha);
            } else {
                output = new int[targetHeight * targetWidth];
                output = bilinearScale(output2, srcWidth, srcHeight, output, targetWidth, targetHeight, hasAlpha);
            }
        } else {
            output = new int[targetHeight * targetWidth];
            final int[] array2 = source;
            final int srcWidth = this.srcWidth;
            final int srcHeight = this.srcHeight;
            final int[] output5 = output;
            final int targetWidth = this.targetWidth;
            final int targetHeight = this.targetHeight;
            final int n13 = (srcHeight << 16) / targetHeight;
            final int n14 = (srcWidth << 16) / targetWidth;
            int i = n13 >> 1;
            for (int j = 0; j < targetHeight; ++j) {
                int n15 = n14 >> 1;
                final int n16 = j * targetWidth;
                final int n17 = i >> 16;
                int k = 0;
                while (k < targetWidth) {
                    output5[k + n16] = array2[(n15 >> 16) + n17 * srcWidth];
                    ++k;
                    n15 += n14;
                }
                i += n13;
            }
            output = output5;
        }
        dirty = false;
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        if (dirty) {
            this.rescale();
        }
        graphics.drawRGB(output, 0, targetWidth, n, n2, targetWidth, targetHeight, hasAlpha);
    }

    private static int[] bilinearScale(final int[] array, final int n, final int n2, final int[] array2, final int n3, final int n4, final boolean b) {
        final int[] array3 = new int[n3 * n2];
        final int n5 = (n - 1 << 16) / n3;
        final int n6 = (n2 - 1 << 16) / n4;
        int n7 = n5 >> 1;
        for (int i = 0; i < n2; ++i) {
            int n8 = n7;
            final int n9 = i * n3;
            final int n10 = i * n;
            for (int j = 0; j < n3; ++j) {
                final int n11 = n8 >> 16;
                if (b) {
                    array3[j + n9] = ColorUtil.blendArgb(array[n11 + n10], array[n11 + 1 + n10], n8 - (n11 << 16) >> 8);
                } else {
                    array3[j + n9] = ColorUtil.blendRgb(array[n11 + n10], array[n11 + 1 + n10], n8 - (n11 << 16) >> 8);
                }
                n8 += n5;
            }
        }
        int n12 = n6 >> 1;
        for (int k = 0; k < n4; ++k) {
            final int n13 = k * n3;
            final int n14;
            final int n15 = (n14 = n12 >> 16) * n3;
            for (int l = 0; l < n3; ++l) {
                if (b) {
                    array2[l + n13] = ColorUtil.blendArgb(array3[l + n15], array3[l + n15 + n3], n12 - (n14 << 16) >> 8);
                } else {
                    array2[l + n13] = ColorUtil.blendRgb(array3[l + n15], array3[l + n15 + n3], n12 - (n14 << 16) >> 8);
                }
            }
            n12 += n6;
        }
        return array2;
    }
}
