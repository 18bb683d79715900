/*
 * A one-shot timer that does nothing when run and closes its menu screen once it finishes.
 */
package unnamed;

final class DelayedAction extends PeriodicTask {
	private final MenuScreen controller;

	DelayedAction(final MenuScreen sender, final Viewport viewport, final int timeout) {
		// A period of 0 means onTimeout never marks the task pending; the timeout becomes its
		// initial delay.
		super(viewport, 0, timeout);
		controller = sender;
	}

	public final void execute() {
	}

	public final void onFinish() {
		controller.close(true);
	}
}
