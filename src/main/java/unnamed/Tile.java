package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a {@link Resource}, repeated to fill the size it is drawn at.
 */
public final class Tile
{
	private int[] argb;
	private int width;
	private int height;
	// Every pixel fully transparent: nothing to draw (MicroEmulator's drawRGB would copy them unblended)
	private boolean clear = true;

	// Pixels with the alpha last drawn with applied
	private int[] faded;
	/**
	 * -1 means faded holds no usable pixels yet.
	 */
	private int fadedAlpha = -1;

	public Tile(int[] argb, int width, int height)
	{
		this.argb = argb;
		this.width = width;
		this.height = height;
		// Stops at the first pixel with any alpha.
		for(int i = 0; i < argb.length && clear; i++)
			clear = (argb[i] >>> 24) == 0;
	}

	// Paints the tile into width x height at (x, y); alpha 0..255
	public void draw(Graphics g, int x, int y, int w, int h, int alpha)
	{
		if(clear || width <= 0 || height <= 0 || w <= 0 || h <= 0 || alpha <= 0)
			return;

		int[] pixels = argb;
		if(alpha < 255)
		{
			// The faded copy is rebuilt only when the alpha changes, so repeated draws at one
			// alpha reuse it.
			if(alpha != fadedAlpha)
			{
				if(faded == null)
					faded = new int[argb.length];
				for(int i = 0; i < argb.length; i++)
					faded[i] = ((((argb[i] >>> 24) * alpha) / 255) << 24) | (argb[i] & 0xFFFFFF);
				fadedAlpha = alpha;
			}
			pixels = faded;
		}

		// Only the part inside the clip: some Graphics refuse pixels off the screen
		int clipLeft = g.getClipX();
		int clipTop = g.getClipY();
		int clipRight = clipLeft + g.getClipWidth();
		int clipBottom = clipTop + g.getClipHeight();
		// Each step copies one tile, cut short at the right and bottom of w x h. For example, w 50
		// with a 16-wide tile draws 16, 16, 16 and 2.
		for(int dy = 0; dy < h; dy += height)
		{
			int top = Math.max(y + dy, clipTop);
			int bottom = Math.min(y + dy + Math.min(h - dy, height), clipBottom);
			for(int dx = 0; dx < w && top < bottom; dx += width)
			{
				int left = Math.max(x + dx, clipLeft);
				int right = Math.min(x + dx + Math.min(w - dx, width), clipRight);
				if(left < right)
					g.drawRGB(pixels, (top - y - dy) * width + left - x - dx, width, left, top, right - left, bottom - top, true);
			}
		}
	}
}
