/*
 * Shows a modal dialog: wrapped text drawn on a 200-pixel background, with a single exit command.
 * buildItem creates the command, which attachItem and detachItem then add to and remove from the
 * parent, so it must run first. The listener hears only about that command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public class NoticeScreen extends CommandItemScreen {

	private ScrollingText textItem;
	private String label;

	private ButtonListener listener = null;
	private Command command;
	
	public NoticeScreen(Context resources, String label, ButtonListener listener)
	{
		super(resources, resources.itemGroup);

		this.label = label;
		this.listener = listener;
		((AppScreen) this).instant = true;
		((AppScreen) this).animated = true;
		((AppScreen) this).transition = 4;
		((AppScreen) this).exitStyle = 5;
	}


	protected final void buildItem() {
		command = new Command(Language.getString(129), Command.EXIT, 0);
	}

	protected final void attachItem(Screen parent) {
		((Item)parent).addCommand(command);
	}

	protected final void detachItem(Screen parent) {
		((Item)parent).removeCommand(command);
	}

	public void buildItems() {
		
		textItem = new ScrollingText(((LayoutNode)this).owner, label, Fonts.text, 0);
		textItem.setWrap(true);
		// 16 pixels narrower than the 200-pixel dialog, leaving a margin around the text.
		textItem.setClipWidth(200 - 16);
		textItem.setScrollMode(0);
		textItem.setMaxLines(-1);
		textItem.setAlignment(0);
		int height = textItem.getNodeHeight();
		
		// The dialog is sized from the measured text, 24 pixels taller. It is added before the
		// text so it sits behind it.
		DialogBackground dialog = new DialogBackground(((LayoutNode)this).owner, 200, height + 24, 0, false);
		((Group)this).addChild(dialog);
		((Group)this).addChild(textItem);
	}

	public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Item item) {
		// Other commands are ignored, and so are all commands when no listener was given.
		if (listener != null && c.equals(command))
			listener.onResult(this);
	}

	public void handleEvent(KeyState state) {}
	protected void onItemAction(int state) {}
}
