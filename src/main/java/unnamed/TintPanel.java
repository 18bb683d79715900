/*
 * An overlay on layer 99 that ignores input; execute adds a viewport-sized translucent rectangle
 * of the given colour at alpha 20, and onClose clears its children recursively.
 */
package unnamed;

public final class TintPanel extends Panel {
    private int color;

    public TintPanel(Viewport owner, int color) {
        super(owner);
        this.color = color;
        terminate();

        // Positions carry 8 fractional bits, so the viewport's minimum corner is shifted left by
        // 8.
        setPosition(((Viewport) getOwner()).minX << 8,
                ((Viewport) getOwner()).minY << 8);

        setInputEnabled(false);
        setLayer(99);
    }

    public final void execute() {
        TranslucentRect rect = new TranslucentRect(getOwner(), color,
                getOwner().width, ((Viewport) getOwner()).height);
        addChild(rect);
        rect.setAlpha(20);
        rect.setOffset(0, 0);
    }

    public final void onClose() {
        clearRecursive();
    }

    public final void onEvent(KeyState input) {
    }
}
