/*
 * Periodic task that does nothing per tick; on finish it loads the owner's icon when the target
 * level is 3, then clears the owner's pending task.
 */
package unnamed;

final class RetryTask extends PeriodicTask {
    private final LevelFrame owner;

    RetryTask(LevelFrame owner, Viewport viewport) {
        super(viewport, 0, 250);
        this.owner = owner;
    }

    public final void execute() {
    }

    public final void onFinish() {
        if(LevelFrame.targetLevelOf(this.owner) == 3) {
            this.owner.loadIcon();
        }

        LevelFrame.clearPendingTask(this.owner);
    }
}
