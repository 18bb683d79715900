package unnamed;

import java.util.Vector;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.RequestListener;

/**
 * Content handler request listener
 *
 */
public abstract class ContentRequestHandler implements RequestListener {
    /**
     * User callback listeners
     */
    public Vector listeners;

    /**
     * Handler id
     */
    String handlerId;

    /**
     * Server used to dispatch requests
     */
    ContentHandlerServer server;

    private Object lock;
    private boolean done;


    ContentRequestHandler() {
        this.listeners = new Vector();

        // internal use variables
        this.handlerId = "";
        this.server = null;

        // lock used to wait for the first pass over the requests
        this.lock = new Object();
        this.done = false;
    }

    /**
     * Notifies all listeners
     *
     * @param code   status code
     * @param result result strings
     */
    protected final void notifyListeners(int code, String[] result) {
        // Every element must be a StatusListener, or the cast throws ClassCastException.
        for (int i = 0; i < this.listeners.size(); i++) {
            ((StatusListener) this.listeners.elementAt(i)).onResult(code, result);
        }
    }


    /**
     * Handles all pending invocation requests
     *
     * @return true if at least one request was handled
     */
    public final boolean processRequests() {
        boolean handled = false;
        // Drains every pending request under this object's lock. getRequest(false) returns null
        // rather than waiting once the queue is empty.
        synchronized (this) {
            ContentHandlerServer s = this.server;
            if (s == null) {
                // Returning here skips the done flag below, so callers of invocationRequestNotify
                // keep blocking until a pass runs with a server set.
                return false;
            }
            Invocation invocation = s.getRequest(false);
            while (invocation != null) {
                String url = invocation.getURL();

                invocation.getAction();
                String type = invocation.getType();
                String[] args = invocation.getArgs();
                invocation.getInvokingAppName();

                // Any Throwable from the handler is swallowed. The request is still finished with
                // OK, and the loop goes on to the next one.
                try {
                    // send invocation to handler (synchronous)
                    String[] result = this.handleInvocation(url, type, args);
                    invocation.getResponseRequired();
                    // The handler's result is copied back only when the caller asked for a
                    // response.
                    if (invocation.getResponseRequired()) {
                        invocation.setArgs(result);
                    }
                } catch (Throwable ignore) {
                }

                // mark the request finished
                s.finish(invocation, Invocation.OK);
                invocation = s.getRequest(false);
                handled = true;
            }
            
        }
        synchronized(this.lock){
            // done is set only once. Later passes do not notify again.
            if(!this.done){
                this.done = true;
                this.lock.notifyAll();
            }
        }
        return handled;
    }


    /**
     * Called when a new content request is waiting
     *
     * <p>Waits until the first pass over the requests has finished, then starts
     * a thread to process them.</p>
     *
     * @param handler the server which has requests waiting
     */
    public void invocationRequestNotify(ContentHandlerServer handler) {
      synchronized(this.lock){
        if(!done){
          try{
            boolean locked = true;
            // The wait ends after the first notify or interrupt. Once done is true, no wait
            // happens at all.
            while(locked){ this.lock.wait(); locked = false;}
          }catch(InterruptedException e){}
        }
      }
      // Each notification starts a new AsyncRunner thread.
      new AsyncRunner(this).start();
    }


    /**
     * Handles one invocation request
     *
     * @param url the URL of the invocation
     * @param type the content type of the invocation
     * @param args the arguments of the invocation
     *
     * @return result arguments
     */
    protected abstract String[] handleInvocation(String url, String type, String[] args);

}
