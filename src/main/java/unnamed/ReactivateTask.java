package unnamed;

/** Updates the owner's focus state after its state changes complete */
final class ReactivateTask extends PeriodicTask {
    private final SelectableList owner;

    ReactivateTask(SelectableList owner, Viewport v) {
        super(v, 0, 500);
        this.owner = owner;
    }

    public final void execute() {
        // nothing to do per step
    }

    public final void onFinish() {
        // Reactivates only if the owner is still active and idle; otherwise a later
        // scheduleRefresh starts a new task.
        if (owner.active && !owner.isInTransition()) {
            owner.setActive(true);
        }
    }
}
