package unnamed;

/** Animates the progress fill by turning the progress percentage into a width */
final class ProgressFillTween extends Tween {
    private final ProgressIndicator owner;

    ProgressFillTween(
            ProgressIndicator owner, Viewport parent, int startValue, int endValue, int duration) {
        super(parent, startValue, endValue, duration, 1);
        this.owner = owner;
    }

    public final void execute() {
        // indices[0] holds the interpolated percentage; the fill spans at most 208 units
        int width = 208 * super.indices[0] / 100;
        // Example: 50 percent gives 208 * 50 / 100 = 104 units wide.
        owner.progressFill.setScroll(width, 16);
    }

    public final void onFinish() {}
}
