/*
 * Grows a clip rectangle centred on the owner, taking width and height from the two tweened
 * values, then clears the animation and calls onShow when done.
 */
package unnamed;

final class EnterZoomAnimation extends Tween {

    private final AppScreen dialog;

    EnterZoomAnimation(AppScreen dialog, Viewport vp, int[] startAmount, int[] endAmount, int fadeOffset) {
        super(vp, startAmount, endAmount, fadeOffset, 1, (byte) 0);
        this.dialog = dialog;
    }

    public final void execute() {
        int w = indices[0],
                h = indices[1];
        // Centres the clip: for an owner 240 wide and w 100, absX is 120 - 50 = 70.
        int absX = dialog.owner.width / 2 - w / 2,
                absY = dialog.owner.height / 2 - h / 2;
        dialog.setClip(absX, absY, w, h);
    }

    public final void onFinish() {
        dialog.activeAnimation = null;
        dialog.onShow();
    }
}
