package unnamed;

final class CenteredLayout extends Tween {
    private final Item2 host4;

    CenteredLayout(Item2 host, Viewport viewport,
            int[] startValues, int[] endValues, int i2) {
        super(viewport, startValues, endValues, i2, 1,
                (byte) 0);
        host4 = host;
    }

    @Override
    public final void execute() {
        int width = indices[0];
        int height = indices[1];
        int x = host4.owner.width / 2 - width / 2;
        int y = host4.owner.height / 2 - height / 2;
        host4.setBounds(x, y, width, height);
    }

    @Override
    public final void onFinish() {
        host4.activeTask = null;
        host4.onDispose();
    }
}
