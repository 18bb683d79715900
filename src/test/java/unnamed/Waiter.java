package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a request listener (the items a request hands over are
 * dropped), a network gate that always lets the requests go, and an auth
 * listener, each keeping what it was told.
 */
final class Waiter implements ResultHandler, EventHandler, AuthListener {
    /**
     * Requests that have reported are never removed, so await on a request that already answered
     * returns at once.
     */
    private final List<Request> done = new ArrayList<Request>();
    private final List<int[]> authEvents = new ArrayList<int[]>();

    public synchronized void onLoaded(Request source) {
        done.add(source);
        notifyAll();
    }

    public synchronized void onFailed(Request source) {
        done.add(source);
        notifyAll();
    }

    public void onRefreshed() {
    }

    public void onResponse(Request request, PropertyBag item) {
    }

    public void enqueueLoad(ToggleListener listener) {
        listener.onChanged(true);
    }

    public synchronized boolean onAuthEvent(int event, int code) {
        authEvents.add(new int[] { event, code });
        notifyAll();
        return true;
    }

    /** Waits until the request has reported to this listener. */
    synchronized <T extends Request> T await(T request) throws InterruptedException {
        // One 20-second deadline in all: left is worked out again after each wakeup, so notifies
        // for other requests do not extend it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.contains(request)) {
            long left = end - System.currentTimeMillis();
            // Checked before wait, since wait(0) would block with no time limit.
            if (left <= 0) {
                throw new AssertionError("no answer for " + request.getClass().getName());
            }
            wait(left);
        }
        return request;
    }

    /** Queues the request in the SessionHandler and waits for its answer. */
    <T extends Request> T run(T request) throws InterruptedException {
        // Queued before await takes the lock; an answer that comes in meanwhile stays in done and
        // is still found.
        SessionHandler.getInstance().addRequest(request);
        return await(request);
    }

    /** Waits for an auth event and returns its code. */
    synchronized int awaitAuth(int event) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (;;) {
            // Events are kept, not consumed, so the earliest event of this kind wins on every
            // call.
            for (int[] e : authEvents) {
                if (e[0] == event) {
                    return e[1];
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no auth event " + event + ", got " + authEvents.size() + " others");
            }
            wait(left);
        }
    }

    synchronized List<int[]> authEvents() {
        // A copy, so callers can read it without holding the lock.
        return new ArrayList<int[]>(authEvents);
    }
}
