package unnamed;

final class NetworkStatusTracker implements TimeListener2, Refreshable {
    private final FeedScreen2 target;
    private int lastValue;
    private boolean offline;
    private long lastTime;
    private boolean first;

    public NetworkStatusTracker(final FeedScreen2 target) {
        this.target = target;
        this.first = true;
        this.lastValue = 0;
        this.lastTime = 0L;
        this.offline = false;
        this.onRefresh();
        SessionHandler.getInstance().addStreamListener(this);
    }

    @Override
    public final void onTimeEvent(final int n, final long n2) {
        this.target.setNotificationCount(n);
        if (n > this.lastValue || n2 > this.lastTime) {
            this.lastTime = n2;
            if (this.offline && !this.first) {
                this.target.reloadPending = true;
            }
        }
        this.lastValue = n;
        this.first = false;
    }

    @Override
    public final void onRefresh() {
        this.offline = !Settings.getInstance().isNetworkEnabled();
    }
}
