// Stand-in for the Sony Ericsson class com.sonyericsson.lcdui.IdleItem: a CustomItem that the phone
// shows on its standby (idle) screen, with the members the program calls. On the emulator the standby
// screen is a Form holding the item, which setOnDisplay makes current; the item is as wide and as high
// as the Form. MicroEmulator 2.0.4 gives a CustomItem on a Form no focus, no keys, no soft keys for its
// commands and no showNotify/hideNotify, so the stand-in does what the phone does for the last two:
// the item's commands are put on the Form (the listener gets them with the item), and a thread calls
// showNotify/hideNotify (in the event thread) when the Form is shown or hidden.
// The phone shows its standby screen when the running application gives up the display
// (Display.setCurrent(null)) or the user presses the red End key; MicroEmulator does nothing on
// setCurrent(null) and has no End key, so the keyboard's End key (or showStandby()) makes the
// Form current again: the application's canvas is hidden, as on the phone.
// MicroEmulator never calls sizeChanged on a CustomItem; the phone gives the item the size of its
// place on the standby screen (200 px high: the full standby layout), so setOnDisplay does that.
package com.sonyericsson.lcdui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class IdleItem extends CustomItem {

    private Form form;
    private final Vector commands = new Vector();
    private ItemCommandListener commandListener;
    private boolean shown;
    private static final int STANDBY_HEIGHT = 200;
    private static Display standbyDisplay;
    private static Form standby;

    protected IdleItem(String label) {
        super(label);
    }

    public static void setOnDisplay(final Display display, final IdleItem item) {
        item.form = new Form(null);
        for (int i = 0; i < item.commands.size(); i++) {
            item.form.addCommand((Command) item.commands.elementAt(i));
        }
        item.form.append(item);
        item.sizeChanged(item.form.getWidth(), STANDBY_HEIGHT);
        item.form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (item.commandListener != null) {
                    item.commandListener.commandAction(c, item);
                }
            }
        });
        display.setCurrent(item.form);
        standbyDisplay = display;
        standby = item.form;
        try {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    if (e.getKeyCode() != KeyEvent.VK_END) {
                        return false;
                    }
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        showStandby();
                    }
                    return true;
                }
            });
        } catch (Throwable noKeyboard) {
        }
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    if (item.form.isShown() != item.shown) {
                        final boolean show = !item.shown;
                        item.shown = show;
                        display.callSerially(new Runnable() {
                            public void run() {
                                if (show) {
                                    item.showNotify();
                                } else {
                                    item.hideNotify();
                                }
                            }
                        });
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /** The phone's End key: shows the standby screen with the item. */
    public static void showStandby() {
        if (standbyDisplay != null) {
            standbyDisplay.setCurrent(standby);
        }
    }

    public void addCommand(Command cmd) {
        super.addCommand(cmd);
        commands.addElement(cmd);
        if (form != null) {
            form.addCommand(cmd);
        }
    }

    public void removeCommand(Command cmd) {
        super.removeCommand(cmd);
        commands.removeElement(cmd);
        if (form != null) {
            form.removeCommand(cmd);
        }
    }

    public void setItemCommandListener(ItemCommandListener l) {
        super.setItemCommandListener(l);
        commandListener = l;
    }

    protected int getMinContentWidth() {
        return form == null ? 0 : form.getWidth();
    }

    protected int getMinContentHeight() {
        return form == null ? 0 : form.getHeight();
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }
}
