// Stand-in for the Sony Ericsson class com.sonyericsson.lcdui.IdleItem: a CustomItem that the phone
// shows on its standby (idle) screen, with the members the program calls. On the emulator the standby
// screen is a Form holding the item, which setOnDisplay makes current; the item is as wide and as high
// as the Form. MicroEmulator 2.0.4 gives a CustomItem on a Form no focus, no keys, no soft keys for its
// commands and no showNotify/hideNotify, so the stand-in does what the phone does for the last two:
// the item's commands are put on the Form (the listener gets them with the item), and a thread calls
// showNotify/hideNotify (in the event thread) when the Form is shown or hidden.
package com.sonyericsson.lcdui;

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

    protected IdleItem(String label) {
        super(label);
    }

    public static void setOnDisplay(final Display display, final IdleItem item) {
        item.form = new Form(null);
        for (int i = 0; i < item.commands.size(); i++) {
            item.form.addCommand((Command) item.commands.elementAt(i));
        }
        item.form.append(item);
        item.form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (item.commandListener != null) {
                    item.commandListener.commandAction(c, item);
                }
            }
        });
        display.setCurrent(item.form);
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
