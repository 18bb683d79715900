package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A named skin image (dialog frame, list selector ...) and the grid it is cut
 * into: fixed cells keep their size, "repeat" cells stretch to fill. The image
 * is loaded and cut into tiles the first time it is drawn.
 */
public final class Resource
{
	public String imageId;
	public SpanDistributor grid;
	// Same object as grid
	public SpanDistributor metrics;
	public Image image;
	public boolean imageLoaded;
	public Vector tiles;
	public boolean tilesLoaded;

	/**
	 * The third argument is ignored. grid and metrics start as one object, so changes to its
	 * contents show through both.
	 */
	public Resource(String imageId, SpanDistributor grid, byte unused)
	{
		this.imageId = imageId;
		this.grid = grid;
		this.metrics = grid;
	}

	/**
	 * argb holds width * height pixels, row by row.
	 */
	public Tile createTile(int[] argb, int width, int height)
	{
		return new Tile(argb, width, height);
	}
}
