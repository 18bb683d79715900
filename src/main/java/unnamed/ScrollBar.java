/*
 * A vertical scrollbar drawn as a marker sprite over a stretched background, in a thin or normal
 * style. Attaching it to a parent creates and schedules a ScrollBarMover that smooths the marker
 * toward a target. Detaching releases that mover. updateFromPointer maps a content position onto
 * the marker's travel between bottomLimit and topLimit. The bar is visible only when setVisible
 * enabled it and a valid range has positioned it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollBar
extends Group {

    private AnimatedSprite bar;
    private ImageGridView background;
    private SmoothedValues handle;
    private int topLimit;
    private int bottomLimit;
    private boolean enabled;
    private boolean moved;
    private TaskScheduler scheduler;
    private static final Image scrollbarImage = CanvasUtil.loadImage("/scrollbar.png");
    private static final Image markerImage = CanvasUtil.loadImage("/fb_idle_scrollbar_marker.png");

    public ScrollBar(Viewport viewport, TaskScheduler scheduler, int size, boolean thin) {
        super(viewport);
        this.scheduler = scheduler;
        if (thin) {
            // The thin style uses the marker image, the thin background and a margin at maxX; the
            // normal one is shifted left by 2 and 4.
            this.bar = new AnimatedSprite(this.owner, markerImage);
        } else {
            this.bar = new AnimatedSprite(this.owner, scrollbarImage);
        }
        if (thin) {
            this.background = new ImageGridView(this.owner, ResourceRegistry.find("ScrollBarBackgroundThin"));
            this.background.setScroll(this.background.getColumnCount(), size - 18);
        } else {
            this.background = new ImageGridView(this.owner, ResourceRegistry.find("ScrollBarBackground"));
            this.background.setScroll(this.background.getColumnCount(), size - 18);
        }
        this.bar.setDepth(10);
        this.background.setDepth(10);
        if (thin) {
            this.bar.setMargins(this.owner.maxX << 8, 0);
            this.background.setMargins(this.owner.maxX << 8, 0);
        } else {
            this.bar.setMargins(this.owner.maxX - 2 << 8, 0);
            this.background.setMargins(this.owner.maxX - 4 << 8, 0);
        }
        this.addChild(this.background);
        this.addChild(this.bar);
        this.terminate();
        // The marker travels symmetrically about centre. With size 200 and a 20-pixel marker,
        // topLimit is 86 shifted by 8, that is 22016, and bottomLimit is -22016.
        this.topLimit = (size - 8) / 2 - this.bar.getNodeHeight() / 2 << 8;
        this.bottomLimit = -(size - 8) / 2 + this.bar.getNodeHeight() / 2 << 8;
        this.handle = null;
        this.enabled = true;
        this.moved = false;
    }

    public ScrollBar(Viewport viewport, TaskScheduler scheduler, int size) {
        this(viewport, scheduler, size, false);
    }

    /**
     * Recomputes both limits and the background length for a new size; setViewHeight does the
     * same.
     */
    public final void layout(int size) {
        this.topLimit = (size - 8) / 2 - this.bar.getNodeHeight() / 2 << 8;
        this.bottomLimit = -(size - 8) / 2 + this.bar.getNodeHeight() / 2 << 8;
        this.background.setScroll(this.background.getColumnCount(), size - 18);
    }

    /**
     * Despite its name, this sets the handle's smoothing rate and does nothing while detached;
     * setRate calls it.
     */
    public final void setPosition(int position) {
        if (this.handle != null) {
            this.handle.rate = position;
        }
    }

    public final void setViewHeight(int size) {
        layout(size);
    }

    public final void setRate(int rate) {
        setPosition(rate);
    }

    public final void setPosition(int pointer, int[] bounds) {
        updateFromPointer(pointer, bounds);
    }

    /**
     * Does nothing before the bar has a parent. An empty or inverted range hides the bar and
     * resets moved.
     */
    public final void updateFromPointer(int pointer, int[] bounds) {
        if (this.handle != null) {
            if (bounds[1] <= bounds[0]) {
                this.moved = false;
                super.setVisible(false);
            } else {
                // Linear map: the pointer at bounds[0] gives bottomLimit and at bounds[1] gives
                // topLimit, then the result is clamped to that span.
                int value = (int)((float)(pointer - bounds[0]) / (float)(bounds[1] - bounds[0]) * (float)(this.topLimit - this.bottomLimit) + (float)this.bottomLimit);
                if (value > this.topLimit) {
                    value = this.topLimit;
                } else if (value < this.bottomLimit) {
                    value = this.bottomLimit;
                }
                this.handle.target[0] = value;
                this.moved = true;
                super.setVisible(this.enabled);
            }
        }
    }

    /**
     * On detach, the handle's visible and enabled flags are set and the reference is dropped. On
     * first attach, a new mover starts at rate 10, scheduled if a scheduler was given.
     */
    public final void setParent(LayoutNode parent) {
        super.setParent(parent);
        if (parent == null) {
            if (this.handle != null) {
                this.handle.visible = true;
                this.handle.enabled = true;
                this.handle = null;
            }
            return;
        }
        if (this.handle == null) {
            this.handle = new ScrollBarMover(this, this.owner);
            if (this.scheduler != null) {
                this.scheduler.schedule(this.handle, null);
            }
            this.handle.rate = 10;
        }
    }

    /**
     * Records the request, but shows the bar only once a pointer update has placed it.
     */
    public final void setVisible(boolean enabled) {
        this.enabled = enabled;
        super.setVisible(enabled && this.moved);
    }

    static AnimatedSprite getBar(ScrollBar scrollBar) {
        return scrollBar.bar;
    }
}
