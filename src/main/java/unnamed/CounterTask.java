package unnamed;

final class CounterTask
extends PeriodicTask {
    private final LoadingIndicator owner;

    CounterTask(LoadingIndicator loadingIndicator, Viewport viewport) {
        super(viewport);
        this.owner = loadingIndicator;
    }

    @Override
    public final void execute() {
        AnimatedSprite sprite = LoadingIndicator.getSprite(this.owner);
        int n = LoadingIndicator.getFrame(this.owner);
        AnimatedSprite sprite2 = sprite;
        if (((Sprite)sprite).frame != n) {
            ((Sprite)sprite2).frame = n;
            sprite2.owner.markDirty();
        }
        LoadingIndicator loadingIndicator = this.owner;
        int n2 = LoadingIndicator.getFrame(this.owner);
        LoadingIndicator.setFrame(loadingIndicator, (n2 + 1) % 12);
    }
}
