package unnamed;

/**
 * An animated value task: pixels holds the current values, and refresh()
 * runs each time they are stepped.
 */
abstract class PixmapBase extends SmoothedValues {
    public int[] pixels;

    PixmapBase(Viewport owner) {
        super(owner);
        // The same array as indices, so stepped values show through pixels.
        pixels = super.indices;
    }

    public final void execute() {
        refresh();
    }

    public abstract void refresh();
}
