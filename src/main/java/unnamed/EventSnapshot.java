package unnamed;

/**
 * The number of unread notifications and the time of the latest one.
 */
public final class EventSnapshot {
    public final int count;
    public final long time;

    /**
     * Both values are final, so a snapshot never changes after it is made.
     */
    public EventSnapshot(int count, long time) {
        this.count = count;
        this.time = time;
    }
}
