package unnamed;

/**
 * Custom tween making an empty animation for Toggleable
 *
 */
final class TransitionTask extends Tween {

    private final Toggleable owner;

    TransitionTask(Toggleable owner, Viewport context) {
        super(context, 0, 100, 500, 5);
        this.owner = owner;
    }


    /**
     * No work is done during the animation steps
     *
     */
    public final void execute() {
    }


    /**
     * Reapplies the owner's current state and clears its pending task
     *
     */
    public final void onFinish() {
        this.owner.onStateChanged(owner.appliedState);
        // Cleared only after the state has been reapplied.
        this.owner.pendingCommand = null;
    }
}
