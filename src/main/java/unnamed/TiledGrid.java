/*
 * Sprite that draws its current image resized to a grid size by repeating slices of it. A
 * SpanDistributor (tiles) splits the image into columns and rows. On the first paint after the
 * image or size changes, it spreads the target width and height over those columns and rows.
 * drawTiles then repeats each source slice until its share is filled. Layout is computed only when
 * the image matches the distributor's totals and fits, and until then paint draws nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledGrid extends AnimatedSprite {
    /**
     * Must be set before painting. Its totals must equal the image's width (totalSecond) and
     * height (totalFirst).
     */
    public SpanDistributor tiles;
    private int gridWidth;
    private int gridHeight;
    public boolean needsLayout = true;
    private Vector columnSizes;
    private Vector rowSizes;

    public TiledGrid(Viewport viewport) {
        super(viewport);
    }

    public final void setImage(Image image) {
        super.setImage(image);
        this.needsLayout = true;
    }

    /**
     * A change to either dimension makes drawTiles recompute the column and row shares.
     */
    public final void setGridSize(int gridWidth, int gridHeight) {
        this.gridWidth = gridWidth;
        this.needsLayout = true;
        this.gridHeight = gridHeight;
        this.needsLayout = true;
    }

    /**
     * Resizing only changes the grid size, which getNodeWidth and getNodeHeight then report.
     */
    public final void setSize(int width, int height) {
        setGridSize(width, height);
    }

    public final int findFrameIndex() {
        return currentFrame();
    }

    public final int getNodeWidth() {
        return this.gridWidth;
    }

    public final int getNodeHeight() {
        return this.gridHeight;
    }

    public final void paint(Graphics graphics) {
        if(this.frames == null && this.animator == null) {
            return;
        }

        if(!this.isVisible()) {
            return;
        }

        int x = this.screenX;
        int y = this.screenY;
        int frameIndex;
        Image image;
        // The animator's image wins when useAnimator is set; otherwise a negative frame index
        // draws nothing.
        if(this.useAnimator && this.animator != null) {
            image = this.animator.getImage();
            int width = image.getWidth();
            int height = image.getHeight();
            this.drawTiles(graphics, image, (int[])null, x, y, width, height);
        } else if((frameIndex = this.findFrameIndex()) >= 0) {
            image = this.frames[frameIndex];
            int width = image.getWidth();
            int height = image.getHeight();
            this.drawTiles(graphics, image, (int[])null, x, y, width, height);
        }
    }

    private void drawTiles(Graphics graphics, Image image, int[] pixels, int left, int top, int width, int height) {
        // A mismatch with the distributor's totals, or a grid that does not fit, returns without
        // drawing and leaves needsLayout set. The check then repeats on every paint.
        if(this.needsLayout) {
            if(width == this.tiles.totalSecond && height == this.tiles.totalFirst) {
                if(!this.tiles.fitsWithin(this.gridWidth, this.gridHeight)) {
                    return;
                }

                this.columnSizes = this.tiles.distributeSecond(this.gridWidth);
                this.rowSizes = this.tiles.distributeFirst(this.gridHeight);
                this.needsLayout = false;
            } else {
                return;
            }
        }

        // Each source tile is repeated until its distributed column and row size is filled.
        int sourceY = 0;

        for(int rowIndex = 0; rowIndex < this.rowSizes.size(); ++rowIndex) {
            int tileHeight = this.tiles.getFirstSize(rowIndex);

            int remainingHeight = ((Integer)this.rowSizes.elementAt(rowIndex)).intValue();
            while(remainingHeight > 0) {
                int sourceX = 0;
                int destX = left;
                // Each pass draws a horizontal strip no taller than one source row. For example, a
                // 10 px source row given 25 px draws strips of 10, 10 and 5.
                int stripHeight = remainingHeight > tileHeight?tileHeight:remainingHeight;

                for(int columnIndex = 0; columnIndex < this.columnSizes.size(); ++columnIndex) {
                    int tileWidth = this.tiles.getSecondSize(columnIndex);
                    int remainingWidth = ((Integer)this.columnSizes.elementAt(columnIndex)).intValue();
                    if(remainingWidth > 0) {
                        do {
                            int stripWidth = remainingWidth > tileWidth?tileWidth:remainingWidth;
                            if(image != null) {
                                graphics.drawRegion(image, sourceX, sourceY, stripWidth, stripHeight, 0, destX, top, Graphics.TOP | Graphics.LEFT);
                            }

                            remainingWidth -= stripWidth;
                            destX += stripWidth;
                        } while(remainingWidth > 0);
                    }

                    // A column given 0 width draws nothing, but sourceX still advances past its
                    // source slice, so later columns read the right pixels.
                    sourceX += tileWidth;
                }

                remainingHeight -= stripHeight;
                // top is reused as the destination y and moves down by each strip.
                top += stripHeight;
            }

            sourceY += tileHeight;
        }

    }
}
