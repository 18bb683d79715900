/*
 * Shows a confirmation prompt: wrapped label text over a dialog background, with two commands
 * whose choice is reported to a FlagListener as true or false. buildItem creates the two Command
 * objects, attachItem and detachItem add and remove them on the host item, and commandAction maps
 * whichever one fires to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public class ConfirmPrompt extends CommandItemScreen {
    /**
     * May stay null; commandAction then ignores every command.
     */
    private FlagListener listener = null;
    private String label;
    private ScrollingText itemList;
    private Command okCommand;
    private Command cancelCommand;

    public ConfirmPrompt(Context ctx, String label, FlagListener listener) {
        super(ctx, ctx.viewport);
        this.label = label;
        this.listener = listener;
        this.animated = true;
        this.instant = true;
        this.transition = 4;
        this.exitStyle = 5;
    }

    /**
     * Adds the commands created by buildItem, so buildItem has to have run first or null commands
     * reach addCommand.
     */
    protected final void attachItem(Screen screen) {
        ((Item) screen).addCommand(this.okCommand);
        ((Item) screen).addCommand(this.cancelCommand);
    }

    public void commandAction(Command cmd, Item item) {
        if (this.listener != null) {
            // Command does not override equals, so this is an identity check against the two
            // instances held here; any other command is ignored.
            if (cmd.equals(this.okCommand)) {
                this.listener.onChanged(true);
            } else if (cmd.equals(this.cancelCommand)) {
                this.listener.onChanged(false);
            }
        }
    }

    protected final void buildItem() {
        this.okCommand = new Command(Language.getString(145), 4, 0);
        this.cancelCommand = new Command(Language.getString(128), 7, 0);
    }

    protected void onItemAction(int state) {
    }

    protected final void detachItem(Screen screen) {
        ((Item) screen).removeCommand(this.okCommand);
        ((Item) screen).removeCommand(this.cancelCommand);
    }

    public void onAttach() {
        // The label wraps within 184 units, narrower than the 200-wide background built below.
        this.itemList = new ScrollingText(((LayoutNode) this).owner, this.label, Fonts.text, 0);
        this.itemList.setWrap(true);
        this.itemList.setClipWidth(184);
        this.itemList.setScrollMode(0);
        this.itemList.setClipHeight(-1);
        this.itemList.setAlignment(0);
        // Background height is the text height plus 24 of padding; for example, a 40-high text
        // block gives a 64-high background.
        int height = 24 + this.itemList.getNodeHeight();
        DialogBackground background = new DialogBackground(((LayoutNode) this).owner, 200, height, 0, false);
        ((Group) this).addChild(background);
        ((Group) this).addChild(this.itemList);
    }

    public void handleKey(KeyState keys) {
    }
}
