/*
 * Abstract screen that connects a Screen item to item-command handling. Subclasses build, attach
 * and detach the item and react to its progress states. Activation registers this screen as the
 * item's command listener and as one of its standby listeners, and deactivation removes both. The
 * constructor builds the item and registers with Language; destroy removes that registration, and
 * update rebuilds and rebinds the item. Static helpers go back to the home screen or open a
 * profile, either through a URL when online or as an in-app page.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class CommandItemScreen extends AppScreen implements Updatable, ItemCommandListener, StandbyEventListener {
    public Screen item;

    protected abstract void buildItem();

    protected abstract void attachItem(Screen item);

    protected abstract void detachItem(Screen item);

    protected abstract void onItemAction(int state);

    protected void onRefresh() {
    }

    public CommandItemScreen(Viewport viewport, Screen item) {
        super(viewport, (byte) 0);
        this.item = item;
        this.buildItem();
        Language.addListener(this);
    }

    public void destroy() {
        super.destroy();
        Language.removeListener(this);
    }

    /**
     * Attaches only while input is enabled. The command listener is set before the subclass
     * attaches the item, so the item is already wired when it appears.
     */
    public final synchronized void bindItem() {
        if (this.isInputEnabled()) {
            ((Item)this.item).setItemCommandListener(this);
            this.attachItem(this.item);
        }
    }

    public final synchronized void unbindItem() {
        this.detachItem(this.item);
    }

    @Override
    public final void setActive(boolean active) {
        // The superclass records the new state even when there is no item to wire.
        super.setActive(active);
        if (this.item == null) {
            return;
        }
        ((Item)this.item).setItemCommandListener(active ? this : null);
        if (active) {
            this.bindItem();
            Screen screen = this.item;
            if (screen.listeners == null) {
                screen.listeners = new Vector<StandbyEventListener>();
            }
            // Removing before adding keeps this screen in the vector only once, however often it
            // is activated.
            screen.listeners.removeElement(this);
            screen.listeners.addElement(this);
        } else {
            Screen screen = this.item;
            if (screen.listeners != null) {
                screen.listeners.removeElement(this);
            }
            this.unbindItem();
        }
    }

    @Override
    public final void onProgress(int state) {
        try {
            if (state == 1) {
                this.unbindItem();
                this.bindItem();
            } else if (state == 0) {
                this.unbindItem();
            }
            this.onItemAction(state);
            return;
        }
        catch (Throwable throwable) {
            return;
        }
    }

    @Override
    public final void update() {
        // Detaches the current item before buildItem replaces it, so the new item is the one that
        // gets bound.
        this.unbindItem();
        this.buildItem();
        if (this.isInputEnabled()) {
            this.bindItem();
        }
        this.onRefresh();
    }

    public static void returnToMain() {
        FbMIDlet.getInstance().showBlank();
        ((AppMidlet)FbMIDlet.getInstance()).showHome();
    }

    /**
     * When online, builds an authenticated profile URL for uid and exits the app if openUrl
     * returns true. Any failure silently ends the call. Otherwise uid is opened as a secondary
     * page and the home screen is shown.
     */
    public static void openProfile(String uid) {
        if (PageController.getInstance().isOnline()) {
            try {
                String url = SessionHandler.getInstance().buildAuthUrl("http://m.facebook.com/profile.php?id=" + uid);
                if (((AppMidlet)FbMIDlet.getInstance()).openUrl(url)) {
                    ((AppMidlet)FbMIDlet.getInstance()).exit();
                }
                return;
            }
            catch (Throwable throwable) {
                return;
            }
        }
        PageController.getInstance().openSecondaryPage(uid, true);
        CommandItemScreen.returnToMain();
    }
}
