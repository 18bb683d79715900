// Stand-in for the JSR-211 (Content Handler API) interface javax.microedition.content.ContentHandlerServer
// (a class here), with the members the program calls: a queue of pending invocations, filled by the
// stand-in Registry, and the RequestListener told of new ones.
package javax.microedition.content;

import java.util.Vector;

public final class ContentHandlerServer {

    private final Vector requests = new Vector();
    private RequestListener listener;

    ContentHandlerServer() {
    }

    public synchronized Invocation getRequest(boolean wait) {
        while (wait && requests.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (requests.isEmpty()) {
            return null;
        }
        Invocation invocation = (Invocation) requests.elementAt(0);
        requests.removeElementAt(0);
        return invocation;
    }

    /**
     * Always false, and the status is not checked; in JSR-211 true means the suite must exit
     * before the response is returned.
     */
    public boolean finish(Invocation invocation, int status) {
        return false;
    }

    public void setListener(RequestListener listener) {
        boolean pending;
        synchronized (this) {
            this.listener = listener;
            pending = !requests.isEmpty();
        }
        if (pending) {
            notifyListener();
        }
    }

    void add(Invocation invocation) {
        synchronized (this) {
            requests.addElement(invocation);
            notifyAll();
        }
        notifyListener();
    }

    // The platform tells the listener from its own thread.
    private void notifyListener() {
        final RequestListener l = listener;
        if (l != null) {
            Thread thread = new Thread() {
                public void run() {
                    l.invocationRequestNotify(ContentHandlerServer.this);
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }
}
