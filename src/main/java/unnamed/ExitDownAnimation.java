/*
 * Slides an AppScreen vertically toward its exit: each step moves it to the tweened Y and clips at
 * the owner's size. When finished it clears the active animation and calls onDispose.
 */
package unnamed;

final class ExitDownAnimation extends Tween {

    private final AppScreen dialog;

    ExitDownAnimation(AppScreen dialog, Viewport vp, int startOffset,
            int length, int fadeOffset) {
        super(vp, startOffset, length, fadeOffset, 1);
        this.dialog = dialog;
    }

    public final void execute() {
        int newY = indices[0];
        dialog.setPosition(dialog.x, newY);
        // Absolute coordinates are shifted right by 8 (divided by 256) before they are used as the
        // clip origin.
        int absX = dialog.getAbsoluteX() >> 8,
                absY = dialog.getAbsoluteY() >> 8;
        dialog.setClip(absX, absY, dialog.owner.width, dialog.owner.height);
    }

    public final void onFinish() {
        dialog.activeAnimation = null;
        dialog.onDispose();
    }
}
