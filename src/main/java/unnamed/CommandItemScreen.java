package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class CommandItemScreen extends Item2 implements Updatable, ItemCommandListener, ProgressListener2 {
    public Screen item;

    protected abstract void buildItem();

    protected abstract void attachItem(Screen item);

    protected abstract void detachItem(Screen item);

    protected abstract void onItemAction(int n2);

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

    public final synchronized void bindItem() {
        if (this.isVisible2()) {
            ((Item)this.item).setItemCommandListener(this);
            this.attachItem(this.item);
        }
    }

    public final synchronized void unbindItem() {
        this.detachItem(this.item);
    }

    @Override
    public final void setActive(boolean b2) {
        super.setActive(b2);
        if (this.item == null) {
            return;
        }
        ((Item)this.item).setItemCommandListener(b2 ? this : null);
        if (b2) {
            this.bindItem();
            Screen screen = this.item;
            if (screen.listeners == null) {
                screen.listeners = new Vector<ProgressListener2>();
            }
            screen.listeners.addElement(this);
        } else {
            Screen screen;
            Screen screen3 = this.item;
            ProgressListener2 progressListener2 = this;
            screen = screen3;
            if (screen.listeners != null) {
                screen.listeners.removeElement(progressListener2);
            }
            this.unbindItem();
        }
    }

    @Override
    public final void onProgress(int n2) {
        try {
            if (n2 == 1) {
                this.unbindItem();
                this.bindItem();
            } else if (n2 == 0) {
                this.unbindItem();
            }
            this.onItemAction(n2);
            return;
        }
        catch (Throwable throwable) {
            return;
        }
    }

    @Override
    public final void update() {
        this.unbindItem();
        this.buildItem();
        if (this.isVisible2()) {
            this.bindItem();
        }
        this.onRefresh();
    }

    public static void returnToMain() {
        FbMIDlet.getInstance().showBlank();
        ((AppMidlet)FbMIDlet.getInstance()).showHome();
    }

    public static void openProfile(String string) {
        if (PageController.getInstance().isOnline()) {
            try {
                String string2 = SessionHandler.getInstance().buildAuthUrl("http://m.facebook.com/profile.php?id=" + string);
                if (((AppMidlet)FbMIDlet.getInstance()).openUrl(string2)) {
                    ((AppMidlet)FbMIDlet.getInstance()).exit();
                }
                return;
            }
            catch (Throwable throwable) {
                return;
            }
        }
        PageController.getInstance().openSecondaryPage(string, true);
        CommandItemScreen.returnToMain();
    }
}
