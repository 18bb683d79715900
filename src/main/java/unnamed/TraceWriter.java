package unnamed;

/**
 * Data counters of the application: counter 1 bytes received, counter 2 bytes sent.
 */
final class TraceWriter {
    private final String tag;
    private final long[] counters = new long[3];

    TraceWriter(String tag) {
        this.tag = tag;
    }

    public final synchronized void write(int counter, int bytes) {
        if (counter > 0 && counter < counters.length && bytes > 0) {
            counters[counter] += bytes;
        }
    }

    public final synchronized long getCounter(int counter) {
        return counter > 0 && counter < counters.length ? counters[counter] : 0;
    }
}
