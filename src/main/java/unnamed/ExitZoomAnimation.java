/*
 * Tween that resizes a dialog around the center of its owner. indices holds the current width and
 * height. When it finishes, it clears the dialog's activeTask and calls onDispose.
 */
package unnamed;

final class ExitZoomAnimation extends Tween {
    private final AppScreen dialog;

    ExitZoomAnimation(AppScreen host, Viewport viewport,
            int[] startValues, int[] endValues, int duration) {
        super(viewport, startValues, endValues, duration, 1,
                (byte) 0);
        dialog = host;
    }

    @Override
    public final void execute() {
        int width = indices[0];
        int height = indices[1];
        // Centers the box. For example, an owner of 240x320 with a size of 100x60 gives x 70 and y
        // 130.
        int x = dialog.owner.width / 2 - width / 2;
        int y = dialog.owner.height / 2 - height / 2;
        dialog.setBounds(x, y, width, height);
    }

    @Override
    public final void onFinish() {
        dialog.activeTask = null;
        dialog.onDispose();
    }
}
