package unnamed;

/** A time span that starts when it is created */
final class Countdown {
    public long startTime;
    public long duration;

    Countdown(long durationMs) {
        startTime = System.currentTimeMillis();
        duration = durationMs;
    }

    /**
     * Expired once at least duration ms have passed since creation; a zero duration is expired at
     * once.
     */
    public final boolean isExpired() {
        return System.currentTimeMillis() - startTime >= duration;
    }
}
