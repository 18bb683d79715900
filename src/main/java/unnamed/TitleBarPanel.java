/*
 * A panel on layer 101 that starts hidden and draws a title strip in the FullscreenTitleBar style.
 * execute() builds its children: the styled bar spanning the owner width, a scrolling label of up
 * to 3 lines holding title, and a loading indicator. title must be set before execute(), because
 * later changes to the field do not reach the label. onClose() clears all children.
 */
package unnamed;

public final class TitleBarPanel extends Panel
{
    public String title;
    public ScrollingText titleLabel;
    private Resource titleStyle;
    private ImageGridView titleBar;
    private LoadingIndicator content;
    
    public TitleBarPanel(final Viewport viewport) {
        super(viewport);
        this.setLayer(101);
        this.setVisible(false);
        this.title = "";
        this.titleStyle = ResourceRegistry.find("FullscreenTitleBar");
    }
    
    public final void execute() {
        this.titleBar = new ImageGridView(super.owner, this.titleStyle);
        this.titleBar.setScroll(super.owner.width, this.titleStyle.metrics.fixedFirst);
        (this.titleLabel = new ScrollingText(super.owner, this.title, Fonts.title, Fonts.text, 16777215)).addSegment(1, 1, 5329233);
        this.titleLabel.setScrollMode(2);
        this.titleLabel.setClipWidth(super.owner.width - 50);
        this.titleLabel.setClipHeight(1);
        this.titleBar.setAnchor(20);
        this.titleLabel.setMaxLines(3);
        this.addChild(this.titleBar);
        this.addChild(this.titleLabel);
        this.content = new LoadingIndicator(super.owner, this.getScroller(), true);
        // With indicator height h and bar height H, the vertical offset h/2 + (H - h)/2 works out
        // to H/2; h 20 and H 40 give 10 + 10 = 20. The 3072 is 12 shifted 8 bits.
        this.content.setMargins(3072, this.content.getNodeHeight() / 2 + (this.titleBar.getNodeHeight() - this.content.getNodeHeight()) / 2 << 8);
        this.addChild(this.content);
        this.setPosition(((Viewport)super.owner).minX << 8, ((Viewport)super.owner).minY << 8);
        this.titleBar.setMargins(0, 0);
        this.titleLabel.setMargins(super.owner.width / 2 << 8, this.titleBar.marginY + (this.titleBar.getNodeHeight() / 2 << 8));
        this.terminate();
    }
    
    public final void onClose() {
        this.clearRecursive();
    }
    
    /**
     * Returns the style's fixedFirst metric, the same height given to the bar, or 0 when the style
     * was not found.
     */
    public final int getNodeHeight() {
        int height = 0;
        if (this.titleStyle != null) {
            height = this.titleStyle.metrics.fixedFirst;
        }
        return height;
    }
    
    @Override
    public final void onEvent(final KeyState keyState) {
    }
}
