/*
 * Periodic task that steps a LoadingIndicator's sprite through 12 frames. Each run copies the
 * current frame to the sprite, marking its owner dirty only when the frame changed, then advances
 * the counter modulo 12, so it cycles 0 to 11.
 */
package unnamed;

final class LoadingFrameTask
extends PeriodicTask {
    private final LoadingIndicator owner;

    LoadingFrameTask(LoadingIndicator loadingIndicator, Viewport viewport) {
        super(viewport);
        this.owner = loadingIndicator;
    }

    @Override
    public final void execute() {
        AnimatedSprite sprite = LoadingIndicator.getSprite(this.owner);
        int frame = LoadingIndicator.getFrame(this.owner);
        if (sprite.frame != frame) {
            sprite.frame = frame;
            sprite.owner.markDirty();
        }
        LoadingIndicator.setFrame(this.owner, (LoadingIndicator.getFrame(this.owner) + 1) % 12);

    }
}
