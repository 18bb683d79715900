package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field row: edited inline with the keypad, or in the
 * phone's own text box (select key when autoEdit is set, or any key in
 * touch mode). Shows a hint while empty.
 */
public class TextInput extends BaseWidget implements CommandListener
{
	// Open the phone's text box on the select key
	public boolean autoEdit;
	// Title of the phone's text box
	public String title;
	// The text, the text it started with and the cursor position
	public String text = "";
	public String initialText = "";
	public int cursor;

	private ImageGridView background;
	private EditField editor;
	private ScrollingText hintLabel;
	private int maxLength;
	private int constraints;
	private TextBox textBox;
	private Command okCommand;
	private Command cancelCommand;

	public TextInput(Viewport owner, int width, String title, int maxLength, TextFont font, TextFont fallback)
	{
		super(owner);
		this.title = title;
		this.maxLength = maxLength;

		editor = new EditField(owner, font, fallback, 0x555555, width - 16);
		editor.setLocale(Language.getLocale());
		editor.setKeyboardType(PlatformInfo.lacksCallbackSupport);
		editor.setAlignment(0);
		editor.hideCursor();
		editor.setColors(0x555555, 0xFFFFFF);
		editor.setMaxLength(maxLength);
		editor.setAnchor(6);
		editor.setMargins(-(width / 2 - 8) << 8, 0);

		background = new ImageGridView(owner, ResourceRegistry.find("InputBoxBackground"));
		background.setScroll(width, editor.getNodeHeight() + 8);

		hintLabel = new ScrollingText(owner, "", font, 0x999999);
		hintLabel.setClipHeight(1);
		hintLabel.setAnchor(6);
		hintLabel.setMargins(-(width / 2 - 8) << 8, 0);
		hintLabel.setVisible(false);

		addChild(background);
		addChild(hintLabel);
		addChild(editor);
		setSize(width, editor.getNodeHeight() + 8);
	}

	public final boolean isFocusable()
	{
		return true;
	}

	public void setFocused(boolean focused)
	{
		super.setFocused(focused);
		editor.setFocused(focused);
		updateHint();
	}

	// Active: the field has the focus
	public void setActive(boolean active)
	{
		super.setActive(active);
		setFocused(active);
	}

	public final void setText(String text)
	{
		if(text == null)
			text = "";
		editor.setText(text);
		this.text = text;
		this.initialText = text;
		this.cursor = text.length();
		if(textBox != null)
			textBox.setString(text);
		updateHint();
	}

	public final String getText()
	{
		text = editor.getText();
		return text;
	}

	// TextField constraints: PASSWORD masks the text
	public final void setConstraints(int constraints)
	{
		this.constraints = constraints;
		editor.setMaskChar((constraints & TextField.PASSWORD) != 0 ? '*' : '\u0000');
	}

	public final void setHint(String hint)
	{
		hintLabel.setText(hint);
		updateHint();
	}

	public final void setLabel(String label, boolean asHint)
	{
		title = label;
		if(asHint || hintLabel.getText() != null && hintLabel.getText().length() > 0)
			setHint(label);
	}

	public boolean handleKey(KeyState keys)
	{
		if(textBox != null)
			return false;
		if(keys.isActive(4) || keys.isActive(8))
			return false;

		int flags = keys.getActiveFlags();
		boolean typing = (flags >= (1 << 9) && flags <= (1 << 18)) || flags == (1 << 19) || flags == (1 << 20);
		if((autoEdit && keys.isActive(16)) || (typing && Fonts.usesTextBox()))
		{
			openTextBox();
			return true;
		}
		if(editor.handleKey(keys))
		{
			onEdited();
			return true;
		}
		return false;
	}

	// The text was changed by the user
	void onEdited()
	{
		text = editor.getText();
		cursor = text.length();
		updateHint();
	}

	private void updateHint()
	{
		String hint = hintLabel.getText();
		hintLabel.setVisible(hint != null && hint.length() > 0 && !isFocused() && editor.getText().length() == 0);
	}

	private void openTextBox()
	{
		okCommand = new Command(Language.getString(129), Command.OK, 0);
		cancelCommand = new Command(Language.getString(116), Command.CANCEL, 0);
		textBox = new TextBox(title, editor.getText(), maxLength > 0 ? maxLength : 255, constraints);
		textBox.addCommand(okCommand);
		textBox.addCommand(cancelCommand);
		textBox.setCommandListener(this);
		onEdited(); // the box hides the canvas, which the upload screens take as a pause unless edited
		((AppMidlet)FbMIDlet.getInstance()).display.setCurrent(textBox);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(displayable != textBox || textBox == null)
			return;
		String entered = textBox.getString();
		textBox = null;
		((AppMidlet)FbMIDlet.getInstance()).showHome();
		if(command == okCommand)
		{
			editor.setText(entered);
			onEdited();
		}
	}
}
