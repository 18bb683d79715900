/*
 * Draws the image of a Resource as a grid of tiles, sized to a requested width and height. The
 * setters store a value, set dirty and ask the viewport to repaint. paint recomputes the
 * per-column widths and per-row heights from model.grid only while dirty. On first use it cuts the
 * source image into tiles kept on the Resource, then draws each tile at running offsets with the
 * current alpha.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite that draws an image cut into a grid of tiles.
 */
public class ImageGridView extends Sprite
{
    private Resource model;
    private int gridWidth;
    private int gridHeight;
    /**
     * True while columnWidths and rowHeights are stale for the current model or size; only paint
     * clears it, after a successful layout.
     */
    private boolean dirty;
    private Vector columnWidths;
    private Vector rowHeights;
    /**
     * Starts fully opaque; a value of 0 or less makes paint skip loading and drawing.
     */
    private int alpha = 255;

    public ImageGridView(Viewport viewport)
    {
        this(viewport, null);
    }

    public ImageGridView(Viewport viewport, Resource model)
    {
        super(viewport);
        setModel(model);
    }

    public final void setModel(Resource model)
    {
        this.model = model;
        dirty = true;
        viewport.markDirty();
    }

    public final void setImage(Resource model)
    {
        setModel(model);
    }

    public final void setScroll(int gridWidth, int gridHeight)
    {
        this.gridWidth = gridWidth;
        dirty = true;
        viewport.markDirty();

        this.gridHeight = gridHeight;
        dirty = true;
        viewport.markDirty();
    }

    public final int getNodeWidth()
    {
        return gridWidth;
    }

    public final int getNodeHeight()
    {
        return gridHeight;
    }

    public final int getColumnCount()
    {
        return model == null ? 0 : model.grid.fixedSecond;
    }

    public final int getRowCount()
    {
        return model == null ? 0 : model.grid.fixedFirst;
    }

    public final int getImageHeight()
    {
        return getRowCount();
    }

    public final void setAlignment(int anchor)
    {
        setAnchor(anchor);
    }

    // Position (24.8), like setMargins
    public final void setColors(int x, int y)
    {
        setMargins(x, y);
    }

    public final boolean isSelectable()
    {
        return isOnScreen();
    }

    public final void setSize(int width, int height)
    {
        setScroll(width, height);
    }

    public final void setAlpha(int alpha)
    {
        // Only repaints here and leaves dirty alone, since alpha does not change the layout.
        if (alpha != this.alpha)
        {
            this.alpha = alpha;
            viewport.markDirty();
        }
    }

    public final void paint(Graphics g)
    {
        if (model == null) return;

        if (!isOnScreen()) return;

        if (dirty)
        {
            // Returning before dirty is cleared means the layout is tried again on every paint
            // until the size fits.
            if (!model.grid.fitsWithin(gridWidth, gridHeight))
            {
                // A size the grid cannot be laid out at; nothing to paint.
                return;
            }

            columnWidths = model.grid.distributeSecond(gridWidth);
            rowHeights = model.grid.distributeFirst(gridHeight);
            dirty = false;
        }

        if (alpha > 0)
        {
            // Cut the source image into tiles on first use.
            if (!model.tilesLoaded)
            {
                if (!model.imageLoaded)
                {
                    // imageLoaded is set even when loading yields null, so a failed load is not
                    // retried; tiles then stay null and nothing is drawn.
                    model.image = CanvasUtil.loadImage(model.imageId);
                    model.imageLoaded = true;
                }

                Vector tiles;
                if (model.image == null)
                {
                    tiles = null;
                }
                else
                {
                    // Tiles are stored row by row, so the tile for row r, column c sits at index
                    // r*columns+c. In a 3x3 grid, row 1 column 2 is index 5, and the drawing
                    // loop's index++ walks the same order.
                    int rows = model.grid.firstSizes.size();
                    int columns = model.grid.secondSizes.size();
                    tiles = new Vector(rows * columns);
                    int y = 0;
                    for (int row = 0; row < rows; row++)
                    {
                        int height = model.grid.getFirstSize(row);
                        int x = 0;
                        for (int column = 0; column < columns; column++)
                        {
                            int width = model.grid.getSecondSize(column);
                            // Cut sizes come from the grid's own sizes, while drawing uses the
                            // distributed sizes, which may differ.
                            int[] argb = new int[width * height];
                            model.image.getRGB(argb, 0, width, x, y, width, height);
                            tiles.addElement(model.createTile(argb, width, height));
                            x += width;
                        }
                        y += height;
                    }
                    // The source image is released once cut; the tiles stay on the Resource and
                    // tilesLoaded stops any recut.
                    model.image = null;
                }
                model.tiles = tiles;
                model.tilesLoaded = true;
            }

            if (model.tiles != null)
            {
                int rowCount = rowHeights.size();
                int columnCount = columnWidths.size();
                int index = 0;
                // Drawing starts at the sprite's screen position and advances by each cell size.
                int y = screenY;
                for (int row = 0; row < rowCount; row++)
                {
                    int x = screenX;
                    int height = ((Integer) rowHeights.elementAt(row)).intValue();
                    for (int column = 0; column < columnCount; column++)
                    {
                        int width = ((Integer) columnWidths.elementAt(column)).intValue();
                        ((Tile) model.tiles.elementAt(index++)).draw(g, x, y, width, height, alpha);
                        x += width;
                    }
                    y += height;
                }
            }
        }
    }
}
