/*
 * A dialog screen showing one scrollable text block inside a fixed-width clipped list. Positions
 * use values shifted left by 8, as the code's shifts show. When the header text is taller than the
 * visible area, it adds a scrollbar and a smoother scheduled on the list's scheduler; the key
 * handler then moves its target between minY and maxY.
 */
package unnamed;

public final class ListForm
extends AppScreen {
    ItemList list;
    private TextRow headerText;
    AnimatedSprite scrollbar;
    private SmoothedValues scrollState;
    /**
     * minY and maxY bound the list group's Y; they differ only when the text overflows.
     */
    int minY;
    int maxY;
    private int scrollY;
    private int height;
    int innerHeight;

    public ListForm(Viewport viewport) {
        super(viewport, (byte)0);
    }

    @Override
    public final void layoutContent() {
        int n;
        this.instant = true;
        this.transition = 4;
        this.exitStyle = 5;
        this.animated = true;
        // Dialog height is 211 on owners under 410 pixels tall, else 281, then shrinks to the text
        // height plus 30 if that is smaller. At owner height 320 with text 150 tall, height goes
        // 211 to 180 and innerHeight to 150.
        this.height = (n = this.owner.height < 410 ? 211 : 281);
        this.headerText = new TextRow(this.owner, Language.getString(201), Fonts.text, Fonts.text, 38, this.owner.width - 68, false);
        n = this.headerText.getNodeHeight() + 30;
        if (this.height > n) {
            this.height = n;
        }
        this.innerHeight = this.height - 30;
        // Top of the clip, so the inner area is centred vertically on the owner.
        n = this.owner.halfHeight - this.innerHeight / 2;
        this.addChild(new DialogBackground(this.owner, 219, this.height, 0, false));
        this.terminate();
        this.list = new ItemList(this.owner, this.getChildContainer());
        this.list.group.setClip(38, n, 172, this.innerHeight);
        this.addChild(this.list.group);
        this.headerText.setScrollOffset(0);
        this.headerText.setTextSize(1);
        this.list.setHeader(this.headerText);
        this.headerText.setColumns(20);
        this.headerText.setMargins(0, 3840);
        this.list.group.setPosition(0, -this.height / 2 << 8);
        this.maxY = this.minY = this.list.group.getY();
        if (this.headerText.getNodeHeight() > this.innerHeight) {
            // The scroll range is the text overflow. Text 300 tall with innerHeight 181 lowers
            // minY by 119 shifted by 8, that is 30464.
            this.minY -= this.headerText.getNodeHeight() - this.innerHeight << 8;
            this.scrollbar = new AnimatedSprite(this.owner, CanvasUtil.loadImage("/scrollbar.png"));
            ImageGridView imageGridView = new ImageGridView(this.owner, ResourceRegistry.find("ScrollBarBackground"));
            imageGridView.setScroll(imageGridView.getColumnCount(), this.innerHeight - 2);
            imageGridView.setPosition(24832, 0);
            this.scrollbar.setMargins(24832, -(this.innerHeight / 2 - this.scrollbar.getNodeHeight() / 2) << 8);
            this.addChild(imageGridView);
            this.addChild(this.scrollbar);
            this.scrollState = new ListFormScroller(this, this.owner);
            this.scrollState.rate = 10;
            this.scrollState.setAllValues(this.list.group.getY());
            TaskScheduler scheduler;
            // With no scheduler, the smoother is created but never scheduled.
            if ((scheduler = this.list.scheduler) != null) {
                scheduler.schedule(this.scrollState, null);
            }
        }
    }

    @Override
    public final void handleKey(KeyState keyState) {
        if (this.scrollState != null) {
            if (keyState.hasPressed(4)) {
                this.scrollY += 5120;
            } else if (keyState.hasPressed(8)) {
                this.scrollY -= 5120;
            }
            if (this.scrollY < this.minY) {
                this.scrollY = this.minY;
            }
            if (this.scrollY > this.maxY) {
                this.scrollY = this.maxY;
            }
            this.scrollState.target[0] = this.scrollY;
        }
    }
}
