// Stand-in for the Sony Ericsson class com.sonyericsson.lcdui.IdleItem: a CustomItem that the phone
// shows on its standby (idle) screen, with the members the program calls. On the emulator the standby
// screen is a Form holding the item, which setOnDisplay makes current; unless the item says otherwise,
// it is as wide and as high as the Form. MicroEmulator 2.0.4 gives a CustomItem on a Form no focus, no keys, no soft keys for its
// commands and no showNotify/hideNotify, so the stand-in does what the phone does for the last two:
// the item's commands are put on the Form (the listener gets them with the item), and a thread calls
// showNotify/hideNotify (in the event thread) when the Form is shown or hidden.
// The phone shows its standby screen when the running application gives up the display
// (Display.setCurrent(null)) or the user presses the red End key; MicroEmulator does nothing on
// setCurrent(null) and has no End key, so the keyboard's End key (or showStandby()) makes the
// Form current again: the application's canvas is hidden, as on the phone.
// MicroEmulator never calls sizeChanged on a CustomItem nor gives it keys. On the phone the item is
// 148 px high on the standby screen and 200 px high while the user is in it (it has the focus and
// gets the keys). So the stand-in starts it at 148; while the Form is shown, the keyboard's arrow
// keys and Enter (the phone's navigation and select keys) first move the focus into the item
// (200 px high), then go to its keyPressed/keyReleased; End moves the focus out again (148 px).
// focusStandby(boolean) and pressStandbyKey(int) do the same for tests.
package com.sonyericsson.lcdui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class IdleItem extends CustomItem {

    private Form form;
    private final Vector commands = new Vector();
    private ItemCommandListener commandListener;
    private boolean shown;
    private static Display standbyDisplay;
    private static IdleItem standbyItem;
    private static boolean focused;
    private static Canvas keyMap;

    protected IdleItem(String label) {
        super(label);
    }

    public static void setOnDisplay(final Display display, final IdleItem item) {
        item.form = new Form(null);
        for (int i = 0; i < item.commands.size(); i++) {
            item.form.addCommand((Command) item.commands.elementAt(i));
        }
        item.form.append(item);
        item.sizeChanged(item.form.getWidth(), 148);
        item.form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (item.commandListener != null) {
                    item.commandListener.commandAction(c, item);
                }
            }
        });
        display.setCurrent(item.form);
        standbyDisplay = display;
        standbyItem = item;
        try {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    int code = e.getKeyCode();
                    int key = code == KeyEvent.VK_UP ? -1 : code == KeyEvent.VK_DOWN ? -2 : code == KeyEvent.VK_LEFT ? -3
                            : code == KeyEvent.VK_RIGHT ? -4 : code == KeyEvent.VK_ENTER ? -5 : 0;
                    boolean pressed = e.getID() == KeyEvent.KEY_PRESSED;
                    if (code == KeyEvent.VK_END) {
                        if (pressed && item.form.isShown() && focused) {
                            focusStandby(false);
                        } else if (pressed) {
                            showStandby();
                        }
                        return true;
                    }
                    if (key == 0 || !item.form.isShown()) {
                        return false;
                    }
                    if (pressed && !focused) {
                        focusStandby(true);
                    } else if (pressed || e.getID() == KeyEvent.KEY_RELEASED) {
                        deliverKey(key, pressed);
                    }
                    return true;
                }
            });
        } catch (Throwable noKeyboard) {
        }
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    // MicroEmulator shows the commands that do not fit the soft keys in a List of its own;
                    // the phone's menu opens over the standby screen, which stays shown
                    boolean visible = item.form.isShown() || display.getCurrent() instanceof List;
                    if (visible != item.shown) {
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

    /** The phone's End key in an application: shows the standby screen with the item. */
    public static void showStandby() {
        if (standbyDisplay != null) {
            standbyDisplay.setCurrent(standbyItem.form);
        }
    }

    /** The focus moves into the item (200 px high) or out of it (148 px high). */
    public static void focusStandby(final boolean focus) {
        focused = focus;
        standbyDisplay.callSerially(new Runnable() {
            public void run() {
                standbyItem.sizeChanged(standbyItem.form.getWidth(), focus ? 200 : 148);
                standbyItem.repaint();
            }
        });
    }

    /** A key press and release on the focused item (MIDP key code, e.g. -1 up, -5 select). */
    public static void pressStandbyKey(int keyCode) {
        deliverKey(keyCode, true);
        deliverKey(keyCode, false);
    }

    private static void deliverKey(final int keyCode, final boolean pressed) {
        standbyDisplay.callSerially(new Runnable() {
            public void run() {
                if (pressed) {
                    standbyItem.keyPressed(keyCode);
                } else {
                    standbyItem.keyReleased(keyCode);
                }
            }
        });
    }

    // MicroEmulator's CustomItem.getGameAction always answers 0; the phone maps the keys as a Canvas does
    public int getGameAction(int keyCode) {
        if (keyMap == null) {
            keyMap = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
        }
        return keyMap.getGameAction(keyCode);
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
