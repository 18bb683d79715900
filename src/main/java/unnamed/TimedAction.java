package unnamed;

/**
 * Custom tween making an empty animation for StatefulItem
 *
 */
final class TimedAction extends Tween {

    private final StatefulItem owner;

    TimedAction(StatefulItem owner, Viewport context) {
        // execute does nothing, so this tween only delays onFinish.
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
     * Reapplies the owner's current state and clears its active task
     *
     */
    public final void onFinish() {
        // The state is reapplied before activeTask is cleared, so onStateChanged still sees this
        // task as active.
        this.owner.onStateChanged(owner.currentState);
        this.owner.activeTask = null;
    }
}
