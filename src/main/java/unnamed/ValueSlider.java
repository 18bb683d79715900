package unnamed;

final class ValueSlider extends SmoothedValues {
    private final ScrollableList settings;

    ValueSlider(ScrollableList settings, Viewport viewport) {
        super(viewport);
        this.settings = settings;
    }

    public final void execute() {
        int previousPos = this.settings.scrollPos;
        if(this.indices[0] > this.settings.maxScroll) {
            this.setAllValues(this.settings.maxScroll);
            this.settings.scrollPos = this.settings.maxScroll;
        } else if(this.indices[0] < this.settings.minScroll) {
            this.setAllValues(this.settings.minScroll);
            this.settings.scrollPos = this.settings.minScroll;
        } else {
            this.settings.scrollPos = this.indices[0];
            if(this.settings.scrollPos > this.settings.maxScroll) {
                this.settings.scrollPos = this.settings.maxScroll;
            }
        }

        if(this.settings.scrollPos != previousPos) {
            this.settings.viewport.setOffset(this.settings.scrollPos);
            this.settings.updateVisibility();
            if(!this.settings.scrolling) {
                this.settings.scrolling = true;
                ScrollableList.propagateFocus(this.settings, this.settings.scrolling);
            }
        } else if(this.settings.scrolling) {
            this.settings.scrolling = false;
            ScrollableList.propagateFocus(this.settings, this.settings.scrolling);
        }

    }
}
