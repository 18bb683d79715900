/*
 * Builds the upload page after construction: a text row inside a CountingLayout, then a bar node
 * made from the ProgressBarFill image. It then schedules a ProgressSyncer with this page on the
 * scroller, which is how the bar is tied to the ApiRequest held in upload.
 */
package unnamed;

/**
 * A page following an upload: its texts, and a marker that moves with the
 * progress of the request.
 */
public final class UploadPage extends AppScreen {
    public Group contentGroup;
    public LayoutNode progressBar;
    public ApiRequest upload;

    public UploadPage(Viewport viewport, ApiRequest upload) {
        super(viewport, (byte) 0);
        this.upload = upload;
    }

    public final void buildLayout() {
        CountingLayout layout = new CountingLayout(this, this.viewport);
        this.contentGroup = new Group(this.viewport);
        this.contentGroup.addChild(new TextRow(this.viewport, Language.getString(193), Fonts.text, Fonts.text, 0, 170, false));
        layout.addChild(this.contentGroup);
        this.addChild(layout);
        ImageGridView bar = new ImageGridView(this.viewport, ResourceRegistry.find("ProgressBarFill"));
        bar.setScroll(165, 11);
        this.progressBar = bar;
        this.addChild(bar);
        // The syncer is scheduled last, after the bar is stored in progressBar and added as a
        // child, so that the bar exists before it is scheduled.
        this.getScroller().schedule(new ProgressSyncer(this, this.viewport), this);
    }
}
