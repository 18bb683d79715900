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
            if(!this.settings.wrapAround) {
                this.settings.wrapAround = true;
                ScrollableList.propagateFocus(this.settings, this.settings.wrapAround);
            }
        } else if(this.settings.wrapAround) {
            this.settings.wrapAround = false;
            ScrollableList.propagateFocus(this.settings, this.settings.wrapAround);
        }

    }
}
