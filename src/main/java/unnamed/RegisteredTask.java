/*
 * Stream loader created with 20 and the cache and direction flags. Instead of fetching, it hands
 * itself to the shared StreamRegistry, and cancel also removes it there. Its accessors expose the
 * inherited limit, listener and legacyFormat flag.
 */
package unnamed;

import java.util.Vector;

/** Stream loader that registers itself with the StreamRegistry */
public final class RegisteredTask extends FacebookStreamLoader {
    /** Tracking counter */
    public long timestamp = 0;

    public RegisteredTask(RequestStatusListener listener, boolean fromCache, boolean forwards) {
        super(listener, 20, fromCache, true, forwards);
    }

    /** Schedule Task */
    public final void execute() {

        // When the cache is not allowed, the registry is flushed before this task is added.
        if (!useCache) {
            StreamRegistry.getInstance().flush();
        }

        StreamRegistry.getInstance().add(this);
    }

    /** Flushes queued requests */
    public final void flushQueue() {
        StreamRegistry.getInstance().flush();
    }

    public final void cancel() {
        super.cancel();
        StreamRegistry.getInstance().remove(this);
    }

    public final boolean isCompleted() {
        // Completion is read straight from the inherited legacyFormat flag.
        return legacyFormat;
    }

    public final int getLevel() {
        return limit;
    }

    public final RequestStatusListener getOwner() {
        return listener;
    }

    public final void setQueue(Vector stream) {
        this.streamPosts = stream;
    }

    public final void onRefresh() {
        super.onRefresh();
    }

    public final void onItem(PropertyBag item) {
        super.onItem(item);
    }

}
