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

	// Pixels with the alpha last drawn with applied
	private int[] faded;
	private int fadedAlpha = -1;

	public Tile(int[] argb, int width, int height)
	{
		this.argb = argb;
		this.width = width;
		this.height = height;
	}

	// Paints the tile into width x height at (x, y); alpha 0..255
	public void draw(Graphics g, int x, int y, int w, int h, int alpha)
	{
		if(width <= 0 || height <= 0 || w <= 0 || h <= 0 || alpha <= 0)
			return;

		int[] pixels = argb;
		if(alpha < 255)
		{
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

		for(int dy = 0; dy < h; dy += height)
		{
			int rowHeight = (h - dy < height) ? h - dy : height;
			for(int dx = 0; dx < w; dx += width)
			{
				int columnWidth = (w - dx < width) ? w - dx : width;
				g.drawRGB(pixels, 0, width, x + dx, y + dy, columnWidth, rowHeight, true);
			}
		}
	}
}
