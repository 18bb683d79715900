/*
 * Applies a smoothed scroll value to a ScrollableList on each execute. It clamps indices[0] into
 * the list's range, moves the viewport when the position changes, and keeps the list's scrolling
 * flag set while the list moves.
 */
package unnamed;

final class ValueSlider extends SmoothedValues {
    private final ScrollableList list;

    ValueSlider(ScrollableList list, Viewport viewport) {
        super(viewport);
        this.list = list;
    }

    public final void execute() {
        int previousPos = this.list.scrollPos;
        // Out of range, every smoothed value is reset to the bound so it stops pulling past it.
        // For example, with maxScroll 100 and a value of 130, all values become 100.
        if(this.indices[0] > this.list.maxScroll) {
            this.setAllValues(this.list.maxScroll);
            this.list.scrollPos = this.list.maxScroll;
        } else if(this.indices[0] < this.list.minScroll) {
            this.setAllValues(this.list.minScroll);
            this.list.scrollPos = this.list.minScroll;
        } else {
            this.list.scrollPos = this.indices[0];
            if(this.list.scrollPos > this.list.maxScroll) {
                this.list.scrollPos = this.list.maxScroll;
            }
        }

        // propagateFocus runs only when scrolling flips: on the first step that moves, and on the
        // first step that does not.
        if(this.list.scrollPos != previousPos) {
            this.list.viewport.setOffset(this.list.scrollPos);
            this.list.updateVisibility();
            if(!this.list.scrolling) {
                this.list.scrolling = true;
                ScrollableList.propagateFocus(this.list, this.list.scrolling);
            }
        } else if(this.list.scrolling) {
            this.list.scrolling = false;
            ScrollableList.propagateFocus(this.list, this.list.scrolling);
        }

    }
}
