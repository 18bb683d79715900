/*
 * Shared byte downloader. fetch queues one FetchRequest per url and records listeners in
 * listenersByKey, worker threads started in the constructor are woken by signal, and deliver hands
 * each result to every listener registered for that url. Queues and the listener map are guarded
 * by locks on this object and on the map.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ResourceLoader {
    private static volatile ResourceLoader instance;
    /**
     * Queues of FetchRequest objects; pendingRequests receives new ones, and unregister purges a
     * url from all three.
     */
    Vector pendingRequests;
    Vector localRequests;
    Vector networkRequests;
    private Hashtable listenersByKey;
    private Vector workers;
    long lastActivity;
    /**
     * Copied into each new FetchRequest; stopCaching turns it off for later requests only.
     */
    private boolean cacheDownloads;
    boolean started;
    private boolean busy;
    private String log = "";
    public String proxyHost = "";
    public String proxyPort = "";

    public ResourceLoader() {
        this.pendingRequests = new Vector(3);
        this.localRequests = new Vector(3);
        this.networkRequests = new Vector();
        this.listenersByKey = new Hashtable();
        this.workers = new Vector(3);
        this.cacheDownloads = true;
        this.startWorkers(2);
    }

    public static ResourceLoader getInstance() {
        if(ResourceLoader.instance == null) {
            ResourceLoader.instance = new ResourceLoader();
        }

        return ResourceLoader.instance;
    }

    /**
     * Starts one LoaderThread and count FetchWorkers, and only on the first call: for 2, count
     * goes to 1 and then 0, creating two workers, and -1 ends the loop.
     */
    private void startWorkers(int count) {
        if(this.started) {
            return;
        }

        this.started = true;
        new LoaderThread(this).start();
        while(true) {
            --count;
            if(count < 0) {
                break;
            }

            FetchWorker worker = new FetchWorker(this);
            new Thread(worker).start();
            this.workers.addElement(worker);
        }
    }

    public final synchronized void stopCaching() {
        this.cacheDownloads = false;
    }

    public final void load(String url, ByteDataListener listener) {
        this.fetch(url, null, 0, listener);
    }

    /**
     * Only the first fetch for a url creates the listener list and queues a request; later calls
     * just add their listener, so they share one download. A queued request for the same url is
     * replaced by a fresh one at the tail.
     */
    private synchronized void fetch(String url, byte[] data, int length, ByteDataListener listener) {
        for(int i = 0; i < this.pendingRequests.size(); ++i) {
            if(url.equals(((FetchRequest)this.pendingRequests.elementAt(i)).url)) {
                this.pendingRequests.removeElementAt(i);
                FetchRequest request = new FetchRequest(url, this.cacheDownloads);
                this.enqueue(request, this.pendingRequests);
            }
        }

        synchronized(this.listenersByKey) {
            if(!this.listenersByKey.containsKey(url)) {
                Vector listeners = new Vector(1);
                this.listenersByKey.put(url, listeners);
                FetchRequest request = new FetchRequest(url, this.cacheDownloads);
                this.enqueue(request, this.pendingRequests);
            }

            synchronized(this.listenersByKey) {
                if(listener != null && this.listenersByKey.containsKey(url)) {
                    ((Vector)this.listenersByKey.get(url)).addElement(listener);
                }
            }
        }

        this.signal();
    }

    /**
     * Removes one listener. Once none remain for the url, the map entry goes and every queued
     * request for it is dropped. The loops run backwards so that removals do not shift unvisited
     * entries.
     */
    public final synchronized void unregister(String url, ByteDataListener listener) {
        Vector listeners;
        synchronized(this.listenersByKey) {
            if(this.listenersByKey.containsKey(url)) {
                listeners = ((Vector)this.listenersByKey.get(url));
                if(listeners != null) {
                    listeners.removeElement(listener);
                    if(listeners.size() == 0) {
                        this.listenersByKey.remove(url);
                    }
                }
            }

            if(this.listenersByKey.containsKey(url)) {
                return;
            }
        }

        int i;
        for(i = this.networkRequests.size() - 1; i >= 0; --i) {
            if(url.equals((((FetchRequest)this.networkRequests.elementAt(i)).url))) {
                this.networkRequests.removeElementAt(i);
            }
        }

        for(i = this.localRequests.size() - 1; i >= 0; --i) {
            if(url.equals((((FetchRequest)this.localRequests.elementAt(i)).url))) {
                this.localRequests.removeElementAt(i);
            }
        }

        for(i = this.pendingRequests.size() - 1; i >= 0; --i) {
            if(url.equals((((FetchRequest)this.pendingRequests.elementAt(i)).url))) {
                this.pendingRequests.removeElementAt(i);
            }
        }
    }

    /**
     * The request always lands at the tail: last is size minus 1, so for a queue of 3 last is 2,
     * the insert test fails and addElement runs.
     */
    final synchronized void enqueue(FetchRequest request, Vector queue) {
        int last = queue.size();
        if(--last >= 0) {
            queue.elementAt(last);
        }

        if(queue.size() != 0 && last != queue.size() - 1) {
            queue.insertElementAt(request, last + 1);
            return;
        }

        queue.addElement(request);
    }

    /**
     * First-in, first-out: removes and returns the head, or null when the queue is empty.
     */
    final synchronized Object dequeue(Vector queue) {
        if(!queue.isEmpty()) {
            Object first = queue.elementAt(0);
            queue.removeElementAt(0);
            return first;
        }

        return null;
    }

    /**
     * Wakes all waiters and clears busy, so the next await returns at once.
     */
    final synchronized void signal() {
        this.notifyAll();
        this.busy = false;
    }

    /**
     * If busy is set, waits for a single wake-up or an interrupt, which is printed and treated
     * like a wake-up. It then sets busy, so the following caller blocks until the next signal.
     */
    final synchronized void await() {
        if(this.busy) {
            try {
                boolean waiting = true;
                while(true) {
                    if(waiting) {
                    }
                    else {
                        break;
                    }

                    this.wait();
                    waiting = false;
                }
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.busy = true;
    }

    /**
     * Entries are joined with a semicolon and a space.
     */
    final synchronized void appendLog(String message) {
        if(this.log.length() > 0) {
            this.log = this.log + "; ";
        }

        this.log = this.log + message;
    }

    /**
     * Takes the listener list out of the map under its lock, so a later fetch for the same url
     * starts a new download, then calls each listener outside that lock.
     */
    static void deliver(ResourceLoader loader, String url, byte[] data, int status, String error) {
        Vector listeners = null;
        int i;
        synchronized(loader.listenersByKey) {
            if(loader.listenersByKey.containsKey(url)) {
                listeners = ((Vector)loader.listenersByKey.get(url));
                loader.listenersByKey.remove(url);
            }

            i = 0;
        }

        for(; listeners != null && i < listeners.size(); ++i) {
            ((ByteDataListener)listeners.elementAt(i)).onData(url, data, status, error);
        }
    }
}
