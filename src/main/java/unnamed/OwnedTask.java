/*
 * A PeriodicTask with an empty execute. When it finishes, it clears its owner's currentTask and
 * notifies the owner.
 */
package unnamed;

final class OwnedTask extends PeriodicTask {
    private final AppScreen owner;

    OwnedTask(AppScreen owner, Viewport viewport, int f) {
        super(viewport, 0, f);
        this.owner = owner;
    }

    public final void execute() {
    }

    public final void onFinish() {
        this.owner.currentTask = null;
        this.owner.notifyTaskFinished();
    }
}
