/*
 * Sprite that fills a rectangle with one color. It uses fillRect while alpha is 255, and drawRGB
 * blending when alpha is lower. For the translucent path it keeps a buffer, width pixels by 8
 * rows, filled with the color. It stamps that buffer in 8-row bands from the bottom up and then
 * one shorter band for the rest at the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TranslucentRect extends Sprite {
    private int[] pixels;
    private int color;
    private int alpha;
    private int width;
    private int height;

    public TranslucentRect(Viewport viewport, int color,
            int width, int height) {
        super(viewport);
        this.color = color;
        this.alpha = 255;
        setSize(width, height);
    }

    public final void setSize(int w, int h) {
        // Negative sizes become positive. The buffer is dropped only when the width grows, because
        // a wider buffer still covers a narrower width.
        int aw = w < 0 ? -w : w;
        int ah = h < 0 ? -h : h;
        if (aw > width) {
            pixels = null;
        }
        width = aw;
        height = ah;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        // Only marks the owner dirty; the buffer is refilled lazily in paint.
        owner.markDirty();
    }

    public final int getNodeWidth() {
        return width;
    }

    public final int getNodeHeight() {
        return height;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (!isOnScreen()) {
            return;
        }
        int left = screenX;
        int top = screenY;
        int bottom = top + height;
        if (alpha < 255) {
            // alpha is ORed into the top byte of color.
            int fillColor = alpha << 24 | color;
            if (pixels == null) {
                pixels = new int[width << 3];
            }
            // Refills only when the first entry differs from the current color and alpha.
            if (pixels[0] != fillColor) {
                for (int i = pixels.length - 1; i >= 0; --i) {
                    pixels[i] = fillColor;
                }
            }
            int y;
            // For example, a height of 20 stamps full bands at top+12 and top+4. The loop ends at
            // top-4, and the remainder band covers top to top+4.
            for (y = bottom - 8; y >= top; y -= 8) {
                graphics.drawRGB(pixels, 0, width, left, y, width, 8, true);
            }
            if (y < bottom) {
                graphics.drawRGB(pixels, 0, width, left, top, width,
                        y + 8 - top, true);
            }
        } else {
            graphics.setColor(color);
            graphics.fillRect(left, top, width, height);
        }
    }
}
