/*
 * Drives a list animation through a tween: each step copies the tween's first index into the
 * list's progress and repaints, and finishing clears the animating flag, refreshes, resets and
 * repaints.
 */
package unnamed;

final class ScrollTask extends Tween {

    private final SelectableList list;

    ScrollTask(SelectableList list, Viewport viewport) {
        super(viewport, 0, 10000, 300, 1);
        this.list = list;
    }

    public final void execute() {
        list.animationProgress = indices[0];
        list.requestRepaint();
    }

    public final void onFinish() {
        list.animating = false;
        list.scheduleRefresh();
        list.onReset();
        list.requestRepaint();
    }
}
