package unnamed;

public final class SelectableFilter implements ActionCallback {
    public final boolean onResult(boolean flag, Layer item) {
        return ((item instanceof FacebookStreamLoader)
                || (item instanceof StreamRequest))
                && !(item instanceof RegisteredTask);
    }
}
