package unnamed;

import java.util.Vector;

/**
 * Shares one news feed load between the RegisteredTasks that ask for it at
 * the same time: the first one starts a FacebookStreamLoader with its limit
 * and format, and each registered task gets the posts and the status of that
 * load.
 */
public final class StreamRegistry implements ResultHandler {
    private static StreamRegistry instance = null;

    private Vector tasks = new Vector();
    private FacebookStreamLoader shared = null;

    public static synchronized StreamRegistry getInstance() {
        if (instance == null) {
            instance = new StreamRegistry();
        }
        return instance;
    }

    /** Registers the task for the running load, or starts one. */
    public final void add(RegisteredTask task) {
        // The load is handed to SessionHandler outside the lock.
        FacebookStreamLoader start = null;
        synchronized (this) {
            // A task registered twice is kept once.
            if (!tasks.contains(task)) {
                tasks.addElement(task);
            }
            if (shared == null) {
                // Only the first task sets the listener kind, level, cache use and priority; later
                // tasks share this load whatever they asked for. A completed task gets the
                // registry, which passes on each post; others get a Finisher, which passes on only
                // the end.
                shared = new FacebookStreamLoader(task.isCompleted() ? (RequestStatusListener) this : new Finisher(this),
                        task.getLevel(), task.useCache, true, task.isCompleted());
                shared.priority = task.priority;
                start = shared;
            }
        }
        if (start != null) {
            SessionHandler.getInstance().addRequest(start);
        }
    }

    public final synchronized void remove(RegisteredTask task) {
        tasks.removeElement(task);
    }

    /** Drops the running load; the registered tasks wait for the next one. */
    public final void flush() {
        FacebookStreamLoader old;
        synchronized (this) {
            // The tasks stay registered; results of the dropped load reach none of them, since it
            // is no longer shared.
            old = shared;
            shared = null;
        }
        if (old != null) {
            SessionHandler.getInstance().removeRequest(old);
        }
    }

    public final void onRefreshed() {
        Vector current = tasksOf(null);
        for (int i = 0; i < current.size(); i++) {
            ((RegisteredTask) current.elementAt(i)).onRefresh();
        }
    }

    public final void onResponse(Request source, PropertyBag item) {
        Vector current = tasksOf(source);
        for (int i = 0; i < current.size(); i++) {
            ((RegisteredTask) current.elementAt(i)).onItem(item);
        }
    }

    public final void onLoaded(Request source) {
        finish(source, true);
    }

    public final void onFailed(Request source) {
        finish(source, false);
    }

    private synchronized Vector tasksOf(Request source) {
        Vector current = new Vector();
        // null means all tasks; a load that is not the shared one reaches no task.
        if (source == null || source == shared) {
            for (int i = 0; i < tasks.size(); i++) {
                current.addElement(tasks.elementAt(i));
            }
        }
        return current;
    }

    // hands the result of the load to the registered tasks and their listeners
    private void finish(Request source, boolean loaded) {
        Vector current;
        synchronized (this) {
            current = tasksOf(source);
            if (source == shared) {
                shared = null;
                // Cleared with the load, so the next add starts a new one.
                tasks.removeAllElements();
            }
        }
        FacebookStreamLoader load = (FacebookStreamLoader) source;
        // The owners are called outside the lock, so they can register again.
        for (int i = 0; i < current.size(); i++) {
            RegisteredTask task = (RegisteredTask) current.elementAt(i);
            task.setQueue(load.getStreamPosts());
            // Each task gets the same posts and status; its owner is called with the task, not the
            // loader.
            task.errorCode = load.getCode();
            task.fromCache = load.fromCache;
            task.startTime = load.getTimestamp();
            // The load's timestamp becomes startTime; timestamp is the server time at delivery.
            task.timestamp = SessionHandler.getInstance().getServerTime();
            RequestStatusListener owner = task.getOwner();
            if (owner != null) {
                if (loaded) {
                    owner.onLoaded(task);
                } else {
                    owner.onFailed(task);
                }
            }
        }
    }

    // listener of a load that is not streamed post by post
    private static final class Finisher implements RequestStatusListener {
        private final StreamRegistry registry;

        Finisher(StreamRegistry registry) {
            this.registry = registry;
        }

        public final void onLoaded(Request source) {
            registry.finish(source, true);
        }

        public final void onFailed(Request source) {
            registry.finish(source, false);
        }
    }
}
