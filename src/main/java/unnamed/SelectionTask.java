package unnamed;

/** Makes the owner's items selectable once the given delay has passed */
final class SelectionTask extends PeriodicTask {
    private final ScrollContainer owner;

    SelectionTask(ScrollContainer owner, Viewport v, int delay) {
        // onFinish runs once, after delay has passed; execute does nothing per step.
        super(v, 0, delay);
        this.owner = owner;
    }

    public final void execute() {
        // nothing to do per step
    }

    public final void onFinish() {
        owner.setSelectable(true);
    }
}
