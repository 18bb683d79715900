package unnamed;

/**
 * Receives count and time updates from the session handler and forwards the count to the feed
 * screen. It flags a reload when something new arrives while the app is offline, except on the
 * very first update.
 */
final class NetworkStatusTracker implements TimedEventListener, Refreshable {
    private final IdleFeedScreen target;
    private int lastValue;
    private boolean offline;
    private long lastTime;
    private boolean first;

    public NetworkStatusTracker(final IdleFeedScreen target) {
        this.target = target;
        this.first = true;
        this.lastValue = 0;
        this.lastTime = 0L;
        this.offline = false;
        this.onRefresh();
        SessionHandler.getInstance().addStreamListener(this);
    }

    @Override
    public final void onTimeEvent(final int count, final long latestTime) {
        this.target.setNotificationCount(count);
        if (count > this.lastValue || latestTime > this.lastTime) {
            this.lastTime = latestTime;
            if (this.offline && !this.first) {
                this.target.reloadPending = true;
            }
        }
        // lastValue follows every update, so a drop followed by a rise, such as 5, 3, 4, still
        // counts as new on the 4.
        this.lastValue = count;
        this.first = false;
    }

    @Override
    public final void onRefresh() {
        this.offline = !Settings.getInstance().isOnline();
    }
}
