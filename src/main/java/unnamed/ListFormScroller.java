/*
 * Applies a smoothed scroll value to a ListForm by clamping it to minY..maxY, moving
 * list.scrollBar there and placing the form's scrollbar knob in proportion.
 */
package unnamed;

final class ListFormScroller extends SmoothedValues {
    private final ListForm owner;

    ListFormScroller(ListForm owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    public final void execute() {
        int newY = indices[0];
        int oldY = owner.list.scrollBar.y;

        // Clamped values are also pushed back through setAllValues.
        if (newY > owner.maxY) {
            newY = owner.maxY;
            setAllValues(newY);
        } else if (newY < owner.minY) {
            newY = owner.minY;
            setAllValues(newY);
        }

        if (newY != oldY) {
            owner.list.scrollBar.setPosition(owner.list.scrollBar.x, newY);

            if (owner.scrollbar != null) {
                int scrollbarHeight = owner.innerHeight - owner.scrollbar.getNodeHeight();
                // Values carry 8 fractional bits, dropped here by >> 8; a zero range becomes 1 so
                // the ratio below stays finite.
                int scrollRange = (owner.maxY - owner.minY) >> 8;

                if (scrollRange == 0) {
                    scrollRange = 1;
                }

                int currentPos = (newY - owner.minY) >> 8;
                // With innerHeight 100, knob 20 and range 50, barPos runs from 40 at pos 0 through
                // 0 at pos 25 to -40 at pos 50, then gains 8 fractional bits.
                int barPos = -((int) (currentPos
                        * ((float) scrollbarHeight / scrollRange))
                        - (owner.innerHeight / 2 - owner.scrollbar
                        .getNodeHeight() / 2));
                owner.scrollbar.setOffset(owner.scrollbar.marginX, barPos << 8);
            }
        }
    }
}
