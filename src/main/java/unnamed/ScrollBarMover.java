package unnamed;

/** Moves the bar of a scroll bar smoothly to its target position */
final class ScrollBarMover extends SmoothedValues {
    private final ScrollBar owner;

    ScrollBarMover(ScrollBar owner, Viewport v) {
        super(v);
        this.owner = owner;
    }

    public final void execute() {
        AnimatedSprite bar = ScrollBar.getBar(owner);
        // setMargins is called only when the smoothed value changed; marginX is kept.
        if (bar.marginY != indices[0]) {
            bar.setMargins(bar.marginX, indices[0]);
        }
    }
}
