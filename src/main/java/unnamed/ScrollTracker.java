/*
 * Each step takes the smoothed value as the text view's new y, in 24.8 units, and clamps it to the
 * owner's minOffset and maxOffset. When y changes, the view is moved and the scroll bar is placed
 * in proportion to the scroll position.
 */
package unnamed;

/** Scrolls the text of a DataChargeNotice and moves its scroll bar along */
final class ScrollTracker extends SmoothedValues {
    private final DataChargeNotice owner;

    ScrollTracker(DataChargeNotice owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    public final void execute() {
        int newY = indices[0];
        int oldY = owner.scroller.view.y;

        if (newY > owner.maxOffset) {
            newY = owner.maxOffset;
            setAllValues(newY);
        } else if (newY < owner.minOffset) {
            newY = owner.minOffset;
            setAllValues(newY);
        }

        if (newY != oldY) {
            owner.scroller.view.setPosition(owner.scroller.view.x, newY);

            if (owner.scrollBar != null) {
                int scrollbarHeight = owner.viewHeight - owner.scrollBar.getNodeHeight();
                int scrollRange = (owner.maxOffset - owner.minOffset) >> 8;

                if (scrollRange == 0) {
                    scrollRange = 1;
                }

                // Example: with a view 100 high and a bar 20 high there are 80 pixels of travel.
                // Over a range of 160, position 0 gives a bar margin of 40 and position 160 gives
                // -40.
                int currentPos = (newY - owner.minOffset) >> 8;
                int barPos = -((int) (currentPos
                        * ((float) scrollbarHeight / scrollRange))
                        - (owner.viewHeight / 2 - owner.scrollBar
                        .getNodeHeight() / 2));
                owner.scrollBar.setOffset(owner.scrollBar.marginX, barPos << 8);
            }
        }
    }
}
