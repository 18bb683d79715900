/*
 * Provides a focusable input widget: a background, a border, a title and an EditField whose
 * margins are measured from the centre in fixed point. The panel starts "cleared", showing
 * defaultText as a placeholder while getText returns "". When Fonts.usesTextBox() holds, typing
 * keys open a native TextBox instead. Its OK and Cancel commands come back through commandAction
 * and handleCommand, which return to the home screen and copy or drop the text. The panel
 * registers with ListenerRegistry only while it has a parent, so onChanged can prepare or drop
 * that box.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class TextInputPanel extends BaseWidget implements CommandListener, StateListener {
  public EditField inputField;
  public Group group;

  private ImageGridView background;
  private boolean active;
  private boolean cleared;
  private TextBox textBox = null;
  private boolean editing = false;
  private int rowCount = 1;
  private Command okCommand;
  private Command cancelCommand;
  private ScrollingText titleLabel;
  private ImageGridView borderBox;
  private String defaultText = null;
  private int maxLength;

  /**
   * The border is 24 pixels narrower and 33 shorter than the background, and the field is width −
   * 42 wide.
   */
  public TextInputPanel(Viewport viewport, int width, String defaultText, String title, int maxLength,
    TextFont font, TextFont secondaryFont, int lineCount) {
    super(viewport);

    this.defaultText = defaultText;
    this.maxLength = maxLength;
    group = new Group(owner);

    background = new ImageGridView(this.owner, ResourceRegistry.find("InputAreaBackground"));
    background.setScroll(width, background.getRowCount());
    borderBox = new ImageGridView(this.owner, ResourceRegistry.find("InputBoxBackground"));
    borderBox.setScroll(background.getNodeWidth() - 24, background.getNodeHeight() - 33);
    borderBox.setAnchor(20);
    titleLabel = new ScrollingText(owner, title, Fonts.text, 0);
    titleLabel.setAnchor(20);

    inputField = new EditField(owner, font, secondaryFont, 0x555555, width - 34 - 8);
    inputField.setLocale(Language.getLocale());
    inputField.setKeyboardType(PlatformInfo.lacksCallbackSupport);
    inputField.setText(defaultText);
    // This is set after setText(defaultText), so the default shows but counts as empty.
    setCleared(true);
    inputField.resetInputMode();
    inputField.setAlignment(0);
    inputField.hideCursor();
    inputField.setColors(0x555555, 0xffffff);
    inputField.setMaxLength(maxLength);
    setActive(false);
    inputField.setAnchor(20);

    setSize(background.getNodeWidth(), background.getNodeHeight());
    // With an owner width of 240, the x margin is 10 − 120 = −110 pixels, stored as −28160.
    titleLabel.setMargins((10 - owner.width / 2) << 8, (6 - background.getNodeHeight() / 2) << 8);
    inputField.setMargins((10 - owner.width / 2 + 4) << 8,
        (6 - background.getNodeHeight() / 2 + titleLabel.getNodeHeight() + 6) << 8);
    borderBox.setMargins((10 - owner.width / 2 - 4) << 8,
        (6 - background.getNodeHeight() / 2 + titleLabel.getNodeHeight() + 6 - 4) << 8);
    group.addChild(background);
    addChild(borderBox);
    addChild(titleLabel);
    addChild(inputField);

    if (lineCount > 1) {
      setExpanded(true, lineCount);
    }
  }

  /**
   * Pre-fills the box only with real user text, never the placeholder, and routes its commands
   * back to this panel.
   */
  private void showTextBox(String title) {
    okCommand = new Command(Language.getString(129), Command.OK, 0);
    cancelCommand = new Command(Language.getString(116), Command.CANCEL, 0);

    textBox = new TextBox(title, null, maxLength, 0);

    String str = "";
    if (inputField != null) {
      str = inputField.getText();
    }
    if (str.length() > 0 && !str.equals(defaultText)) {
      textBox.setString(str);
    }

    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);

    textBox.setCommandListener(this);
  }

  public final void setParent(LayoutNode newParent) {
    super.setParent(newParent);
    if (newParent == null) {
      ListenerRegistry.getInstance().removeListener(this);
      return;
    }
    ListenerRegistry.getInstance().addListener(this);
  }

  /**
   * Height is font height times rows, and the panel is 42 pixels taller than that. With a 16-pixel
   * font and 3 rows, the field is 48 and the panel 90. The margins are recomputed because they
   * depend on the background height.
   */
  private void resizeFor(int rows) {
    int newHeight = inputField.getFont().getHeight() * rows;
    inputField.setDimensions(inputField.getNodeWidth(), newHeight);
    background.setScroll(background.getNodeWidth(), newHeight + 42);
    borderBox.setScroll(background.getNodeWidth() - 24, background.getNodeHeight() - 33);
    setSize(background.getNodeWidth(), newHeight + 42);
    titleLabel.setMargins((10 - owner.width / 2) << 8, (6 - background.getNodeHeight() / 2) << 8);
    inputField.setMargins((10 - owner.width / 2 + 4) << 8,
        (6 - background.getNodeHeight() / 2 + titleLabel.getNodeHeight() + 6) << 8);
    borderBox.setMargins((10 - owner.width / 2 - 4) << 8,
        (6 - background.getNodeHeight() / 2 + titleLabel.getNodeHeight() + 6 - 4) << 8);
  }

  public final void setExpanded(boolean multiLine, int rows) {
    inputField.setWordWrap(multiLine);
    // A single-line panel is forced to one row whatever rows is.
    rowCount = multiLine ? rows : 1;
    resizeFor(rowCount);
  }

  /**
   * Returns false while the native box is open, and for flags 8 and 4, so those reach other
   * handlers. Without a text box, the first key in the 512–262144 range drops the placeholder
   * before the field handles it. With a text box, those keys and flags 524288 or 1048576 open the
   * box instead.
   */
  public final boolean handleKey(KeyState keyState) {

    if (editing) {
      return false;
    }

    if (keyState.isActive(8) || keyState.isActive(4)) {
      return false;
    }
    if (active) {

      if (!Fonts.usesTextBox()) {
        if (cleared && keyState.getActiveFlags() >= 512 && keyState.getActiveFlags() <= 
            262144) {

          setCleared(false);
        }
        return inputField.handleKey(keyState);
      }
      // In touch mode, typing keys open a native text box instead
      if ((keyState.getActiveFlags() >= 512 && keyState.getActiveFlags() <= 262144) 
          || 
          keyState.getActiveFlags() == 524288 || 
          keyState.getActiveFlags() == 1048576) {
        // Reset so that a fresh box carrying the current text is built.
        textBox = null;
        showTextBox(defaultText);
        if (textBox != null) {
          editing = true;
          ((AppMidlet) FbMIDlet.getInstance()).display.setCurrent(textBox);

          return true;
        }
      }
    }

    return false;
  }

  public final String getText() {
    if (cleared) {
      return "";
    } else {
      return inputField.getText();
    }
  }

  /**
   * Both states set a zero mask char. Clearing also empties any native box.
   */
  private void setCleared(boolean cleared_) {
    cleared = cleared_;
    if (cleared_) {
      inputField.setMaskChar((char) 0);
      if (textBox != null) {
        textBox.setString("");
      }
    } else {
      inputField.setMaskChar((char) 0);
    }
  }

  public final void setText(String s) {
    setCleared(false);
    inputField.setText(s);
    // Re-run so the layout keeps its row count after the text changes.
    resizeFor(rowCount);
    if (textBox != null) {
      textBox.setString(s);
    }
  }

  /**
   * Existing user text (non-empty and not the default) is kept. Otherwise s is shown as a
   * placeholder in the cleared state.
   */
  public final void applyText(String s, boolean flag) {
    String str;
    if ((str = inputField.getText()).length() > 0 && !str.equals(defaultText)) {
      setCleared(false);
      setText(str);
      return;
    } else {
      setText(s);
      setCleared(true);
      return;
    }
  }

  public final void setTitle(String s) {
    titleLabel.setText(s);
  }

  public final boolean isFocusable() {
    return true;
  }

  /**
   * Keeps the widget, the field focus and the active flag in step.
   */
  public void setActive(boolean flag) {
    super.setActive(flag);
    inputField.setFocused(flag);
    active = flag;
  }

  public void commandAction(Command command, Displayable displayable) {
    if (displayable == textBox && textBox != null) {
      handleCommand(command);
      return;
    }

  }

  /**
   * Always leaves editing and returns home. OK copies the box text and un-clears. Any CANCEL-type
   * command empties the box but keeps the field text.
   */
  private void handleCommand(Command command) {
    if (textBox == null) {
      return;
    }

    ((AppMidlet) FbMIDlet.getInstance()).showHome();

    editing = false;
    if (command == okCommand) {
      setCleared(false);
      inputField.setText(textBox.getString());
      return;
    }
    if (command == cancelCommand || command.getCommandType() == Command.CANCEL) {
      textBox.setString("");
      return;
    }
  }

  public final Group getGroup() {
    return group;
  }

  /**
   * Touch mode builds the box ahead of time. Leaving it drops the box unless text boxes are still
   * in use.
   */
  public final void onChanged(boolean touch) {
    if (touch) {
      if (textBox == null) {
        showTextBox( defaultText );
      }
    } else {
      if (textBox != null && false == Fonts.usesTextBox()) {
        textBox = null;
      }
    }
  }

  // The panel takes the keys while it has the focus
  public void onFocusChange(boolean focused) {
    setActive(focused);
  }

  /**
   * Reports focus, not the native-box editing flag.
   */
  public final boolean isEditing() {
    return isFocused();
  }

  public final void setSoftKeys(SoftKeyBar bar, String label) {
    setSoftKeyLabel(bar, label);
  }

  public final void setLabels(SoftKeyBar bar, String label) {
    setSoftKeyLabel(bar, label);
  }

  public final void refresh() {
    owner.markDirty();
  }

  /**
   * A fresh command never equals cancelCommand, so this relies on the CANCEL-type test.
   */
  public final void cancelEditing() {
    handleCommand(new Command("", Command.CANCEL, 0));
  }
}
