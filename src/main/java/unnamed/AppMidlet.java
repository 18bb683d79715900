package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet with one full screen canvas. It relays pause and resume to its listeners.
 */
public abstract class AppMidlet extends MIDlet {

    /** The frame loop and canvas of the application */
    public GameLoop session = null;

    public Display display = null;

    /** Set by init() to start in the background */
    protected boolean startInBackground = false;

    private boolean initialized = false;

    private final Vector listeners = new Vector();

    /**
     * Registers the instance in AppHolder.midlet while it is being constructed, before startApp
     * runs.
     */
    protected AppMidlet() {
        AppHolder.midlet = this;
    }

    public abstract void init();

    public abstract void cleanup();

    /** @return Whether the application was started in the background */
    protected abstract boolean isAutoStarted();

    protected void startApp() {
        // startApp runs again after every resume; init, the canvas and the first screen are set up
        // only on the first call.
        if (!initialized) {
            initialized = true;
            display = Display.getDisplay(this);
            // A session already set before the first start is kept.
            if (session == null) {
                session = new GameLoop();
            }
            init();
            // The home canvas is shown only when the application was not auto-started and init did
            // not ask for background start.
            if (!isAutoStarted() && !startInBackground) {
                showHome();
            }
        }
        // Listeners hear "resumed" on every start, the first one included.
        notifyListeners(false);
    }

    protected void pauseApp() {
        notifyListeners(true);
    }

    protected void destroyApp(boolean unconditional) {
        cleanup();
    }

    private void notifyListeners(boolean paused) {
        // Walks backwards with a bound check, so a listener may remove itself or others during the
        // callback.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (i < listeners.size()) {
                ((PauseListener) listeners.elementAt(i)).onPauseChanged(paused);
            }
        }
    }

    public final void addListener(PauseListener listener) {
        // Duplicates are ignored, so each listener is told once per change.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(PauseListener listener) {
        listeners.removeElement(listener);
    }

    /** Sends the application to the background */
    public void sendToBackground() {
        display.setCurrent(null);
    }

    public void showBlank() {
        display.setCurrent(new BlankCanvas());
    }

    /** Shows the application canvas */
    public void showHome() {
        display.setCurrent(session.canvas);
    }

    /**
     * Hands the URL to the phone.
     *
     * @return Whether the application must exit before the phone can open it.
     */
    public boolean openUrl(String url) {
        try {
            // True means the phone will open the URL only after the application exits. A missing
            // handler also gives false.
            return platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }

    public void exit() {
        // notifyDestroyed does not call destroyApp, so cleanup must run here.
        cleanup();
        notifyDestroyed();
    }

    public void quit() {
        exit();
    }
}
