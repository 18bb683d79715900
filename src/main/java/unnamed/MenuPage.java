/*
 * Stand-by page whose three ways forward all end in CommandItemScreen.returnToMain: the open
 * command on the screen, the select key (mask 16) and a focused menu button that reports to this
 * page as its EventListener. buildItem must run before attachItem, because attachItem adds the
 * command that buildItem creates.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * The stand-by page shown while no feed is there (logged out, logging in):
 * the Facebook frame with a button that brings the application forward.
 */
public final class MenuPage extends CommandItemScreen implements EventListener {
    public LayoutNode menuButton;
    private Command openCommand;

    public MenuPage(Context context, Screen screen) {
        super(context, screen);
        this.transition = 0;
        this.exitStyle = 0;
    }

    protected final void buildItem() {
        this.openCommand = new Command(Language.getString(122), 8, 0);
    }

    protected final void attachItem(Screen screen) {
        ((Item) screen).addCommand(this.openCommand);
    }

    protected final void detachItem(Screen screen) {
        ((Item) screen).removeCommand(this.openCommand);
    }

    protected final void onItemAction(int event) {
    }

    public final void buildItems() {
        DialogBackground frame = new DialogBackground(this.owner, 200, 100, -30, true);
        this.addChild(frame);
        // Passing this page as the listener makes a press of the button arrive in onEvent.
        MenuButton button = new MenuButton(this.owner, Language.getString(122), 120, 180, this);
        button.setMargins(0, 20 << 8);
        button.setFocused(true);
        this.menuButton = button;
        this.addChild(button);
    }

    public final void commandAction(Command command, Item item) {
        if (command.equals(this.openCommand)) {
            CommandItemScreen.returnToMain();
        }
    }

    public final void handleEvent(KeyState keys) {
        if (keys.isActive(16)) {
            // Records key 16 as released and steps the key state before leaving the page.
            keys.addReleased(16);
            keys.tick();
            CommandItemScreen.returnToMain();
        }
    }

    public final void onEvent(MenuButton button) {
        CommandItemScreen.returnToMain();
    }
}
