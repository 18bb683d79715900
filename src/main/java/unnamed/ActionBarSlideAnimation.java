/*
 * Tween step that slides the owner's action container to the current value, then on completion
 * clears the owner's active transition, places the header bar at topOffset and schedules a profile
 * update under the owner's lock.
 */
package unnamed;

final class ActionBarSlideAnimation extends Tween
{
    private final IdleFeedScreen owner;
    
    ActionBarSlideAnimation(final IdleFeedScreen owner, final Viewport viewport, final int n) {
        super(viewport, -150, n, 250, 32);
        this.owner = owner;
    }
    
    public final void execute() {
        this.owner.actionContainer.setPosition(0, this.indices[0] << 8);
        // The container is shown only once the current value exceeds -50, and nothing here hides
        // it again.
        if (this.indices[0] > -50) {
            this.owner.actionContainer.setVisible(true);
        }
    }
    
    public final void onFinish() {
        this.owner.activeTransition = null;
        this.owner.headerBar.setPosition(0, this.owner.topOffset << 8);
        final ProfileUpdateTask task = new ProfileUpdateTask(this.owner, this.owner.viewport, (LevelFrame)this.owner.actionContainer.getChild(0));
        this.owner.getScroller().schedule(task, this.owner.lock);
    }
}
