/*
 * Tween step that moves and sizes the owner's photo view and frame view from four animated values:
 * x, y, width and height.
 */
package unnamed;

final class LayoutTask extends Tween {
    private final LevelFrame owner;

    LayoutTask(LevelFrame owner, Viewport viewport, int[] from, int[] to, int duration) {
        super(viewport, from, to, duration, 0, ((byte)0));
        this.owner = owner;
    }

    public final void onStart() {
        this.owner.updateFrameOffset();
    }

    public final void execute() {
        int x = this.indices[0];
        int y = this.indices[1];
        int width = this.indices[2];
        int height = this.indices[3];
        // keep the size even
        if((width & 1) == 1) {
            ++width;
        }

        if((height & 1) == 1) {
            ++height;
        }

        if(LevelFrame.photoViewOf(this.owner) != null) {
            LevelFrame.placeViewOf(this.owner, LevelFrame.photoViewOf(this.owner), x, y, width, height);
        }

        if(this.owner.frameView != null) {
            // The frame grows by 8 in each dimension, or collapses to 0 at 4 or less: width 5
            // becomes 6 with a 14 wide frame, while width 3 becomes 4 with no frame.
            LevelFrame.placeViewOf(this.owner, this.owner.frameView, x, y, width > 4 ? width + 8 : 0, height > 4 ? height + 8 : 0);
            LevelFrame.updateFrameAlphaOf(this.owner);
        }
    }

    /**
     * When done, views at an edge are hidden, level 3 queues the owner's next task, and the
     * listener receives the reached level.
     */
    public final void onFinish() {
        LevelFrame.hideIfEdge(this.owner, LevelFrame.photoViewOf(this.owner));
        LevelFrame.hideIfEdge(this.owner, this.owner.frameView);
        if(LevelFrame.levelOf(this.owner) == 3) {
            this.owner.enqueueTask();
        }

        if(this.owner.listener != null) {
            this.owner.listener.onResult(LevelFrame.selfOf(this.owner), LevelFrame.levelOf(this.owner));
        }
    }
}
