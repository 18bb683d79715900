/*
 * Static trace log. initLog creates the shared writer for a tag, and recordStep and recordResult
 * write a number tagged 1 or 2. Before initLog they do nothing.
 */
package unnamed;

public final class TraceLog {
    static TraceWriter logger;

    public static synchronized void initLog(String tag) {
        logger = new TraceWriter(tag);
    }

    public static void recordStep(int n) {
        if (logger != null) {
            logger.write(1, n);
        }
    }

    public static void recordResult(int n) {
        if (logger != null) {
            logger.write(2, n);
        }
    }
}
