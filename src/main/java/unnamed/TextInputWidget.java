package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class TextInputWidget extends Group implements ListRow, CommandListener,
        StateListener {
    private ImageGridView normalItem;
    private FocusWrapper textField;
    private boolean editable;
    private boolean pendingClear;
    private TextBox textBox = null;
    private boolean textBoxOpen = false;
    private int rowCount = 1;
    private Command okCommand;
    private Command cancelCommand;
    private Group selectorGroup;
    private ImageGridView backgroundItem;
    private String initialText = null;
    public boolean focused;
    private int itemWidth;
    private int itemHeight;
    private ImageGridView selectorItem;
    private boolean hasSelector;
    private int maxLength;

    public TextInputWidget(Viewport owner, int width, String initialText,
            TextFont font, TextFont fallback) {
        this(owner, width, initialText, 1024, font, fallback, true);
    }

    public TextInputWidget(Viewport owner, int width, String initialText,
            int maxLength, TextFont font, TextFont fallback,
            boolean hasSelector) {
        super(owner);
        this.hasSelector = hasSelector;
        this.initialText = initialText;
        this.maxLength = maxLength;

        if (hasSelector) {
            this.selectorGroup = new Group(getOwner());
            this.normalItem = new ImageGridView(getOwner(), ResourceRegistry
                    .find("IdleNormalItem"));
            this.normalItem.setScroll(width, normalItem.getRowCount());
            this.selectorItem = new ImageGridView(getOwner(), ResourceRegistry
                    .find("ListSelectorIdleItem"));
            this.selectorItem.setScroll(width, normalItem.getRowCount());
            this.selectorItem.setActive(false);

            this.backgroundItem = new ImageGridView(getOwner(), ResourceRegistry
                    .find("InputBoxBackground"));
            this.textField = new FocusWrapper(getOwner(), font, fallback, 5592405, width
                    - 24 - 8);
        } else {
            this.backgroundItem = new ImageGridView(getOwner(), ResourceRegistry
                    .find("InputBoxBackground"));
            this.textField = new FocusWrapper(getOwner(), font, fallback, 5592405, width - 24);
        }

        this.textField.setLocale(Language.getLocale());
        this.textField.setKeyboardType(PlatformInfo.lacksCallbackSupport);
        this.textField.setText(initialText);
        setTextCleared(true);
        this.textField.resetInputMode();
        this.textField.setAlignment(0);
        this.textField.hideCursor();
        this.textField.setColors(5592405, 16777215);
        this.textField.setMaxLength(maxLength);
        setFocused(false);

        if (hasSelector) {
            setItemSize(owner.width, normalItem.getNodeHeight());
            this.backgroundItem.setScroll(width - 12, textField.getNodeHeight() + 8);
            this.selectorGroup.addChild(normalItem);
            this.selectorGroup.addChild(selectorItem);
            addChild(selectorGroup);
        } else {
            this.backgroundItem.setScroll(width, textField.getNodeHeight() + 8);
            setItemSize(backgroundItem.getNodeWidth(), backgroundItem.getNodeHeight());
        }

        addChild(backgroundItem);
        addChild(textField);
    }

    private void setItemSize(int contentWidth, int contentHeight) {
        itemWidth = contentWidth;
        itemHeight = contentHeight;
    }

    public final int getNodeWidth() {
        return itemWidth;
    }

    public final int getNodeHeight() {
        return itemHeight;
    }

    private void createTextBox(String title) {
        okCommand = new Command(Language.getString(129), Command.OK, 0);
        cancelCommand = new Command(Language.getString(116), Command.CANCEL, 0);
        textBox = new TextBox(title, null, maxLength, 0);

        String existingText = "";
        if (textField != null) {
            existingText = textField.getText();
        }

        if (existingText.length() > 0 && !existingText.equals(initialText)) {
            textBox.setString(existingText);
        }

        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    public final void setParent(LayoutNode newParent) {
        super.setParent(newParent);

        if (newParent == null) {
            ListenerRegistry.getInstance().removeListener(this);
        } else {
            ListenerRegistry.getInstance().addListener(this);
        }
    }

    private void updateLayout(int rows) {
        int textHeight = textField.getFont().getHeight() * rows;
        textField.setDimensions(textField.getNodeWidth(), textHeight);
        backgroundItem.setScroll(backgroundItem.getNodeWidth(), textHeight + 8);

        if (hasSelector) {
            normalItem.setScroll(normalItem.getNodeWidth(), textHeight + 20);
            selectorItem.setScroll(selectorItem.getNodeWidth(), textHeight + 20);
            setItemSize(normalItem.getNodeWidth(), normalItem.getNodeHeight());
        } else {
            setItemSize(backgroundItem.getNodeWidth(), backgroundItem.getNodeHeight());
        }
    }

    public final void resetScroll() {
        textField.setWordWrap(false);
        int rows = 1;
        rowCount = rows;
        updateLayout(rows);
    }

    public final boolean handleKey(KeyState input) {
        if (textBoxOpen) {
            return false;
        }

        if (!input.isActive(8)
                && !input.isActive(4)) {
            if (editable) {
                if (!Fonts.usesTextBox()) {
                    if (pendingClear
                            && input.getActiveFlags() >= (1 << 9)
                            && input.getActiveFlags() <= (1 << 18)) {
                        setTextCleared(false);
                    }

                    return textField.handleKey(input);
                }

                if (((input.getActiveFlags() >= (1 << 9)
                        && input.getActiveFlags() <= (1 << 18))
                        || input.getActiveFlags() == (1 << 19)
                        || input.getActiveFlags() == (1 << 20))) {
                    textBox = null;
                    createTextBox(initialText);

                    if (textBox != null) {
                        textBoxOpen = true;

                        if (!FbMIDlet.getInstance().isQuitting()) {
                            ((AppMidlet) FbMIDlet.getInstance())
                                    .showHome();
                            FbMIDlet.getInstance().showBlank();
                        }

                        ((AppMidlet) FbMIDlet.getInstance()).display.setCurrent(textBox);
                        return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    public final String getText() {
        if (pendingClear) {
            return "";
        }

        return textField.getText();
    }

    private void setTextCleared(boolean cleared) {
        pendingClear = cleared;

        if (cleared) {
            textField.setMaskChar('\u0000');

            if (textBox != null) {
                textBox.setString("");
            }
        } else {
            textField.setMaskChar('\u0000');
        }
    }

    public final void setText(String newText, boolean forceUpdate) {
        textField.getText();
        setTextCleared(false);
        textField.setText(newText);
        updateLayout(rowCount);

        if (textBox != null) {
            textBox.setString(newText);
        }

        setTextCleared(true);
        initialText = newText;
    }

    public final boolean isFocusable() {
        return true;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        this.textField.setFocused(focused);
        this.editable = focused;

        if (hasSelector) {
            if (focused) {
                this.selectorItem.setActive(true);
            } else {
                this.selectorItem.setActive(false);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d != textBox) {
            return;
        }

        handleCommand(c);
    }

    private void handleCommand(Command c) {
        if (textBox == null) {
            return;
        }

        FbMIDlet.getInstance().showBlank();
        textBoxOpen = false;

        if (c == okCommand) {
            setTextCleared(false);
            textField.setText(textBox.getString());
        } else if (c == cancelCommand) {
            textBox.setString("");
        }
    }

    public final Group getAllChildren() {
        if (hasSelector) {
            return selectorGroup;
        }

        return null;
    }

    public final void onChanged(boolean b) {
        if (b) {
            if (textBox != null) {
                return;
            }

            createTextBox(initialText);
        } else if (textBox != null && false == Fonts.usesTextBox()) {
            textBox = null;
        }
    }

    public final Group asWidget() {
        return this;
    }

    public final Group getItem() {
        return this;
    }

    public final Group getView() {
        return this;
    }

    public final Group getOverlay() {
        return getAllChildren();
    }

    public final boolean isSelectable() {
        return isFocusable();
    }

    public void startEditing() {
        Command fakeCommand = new Command("", Command.CANCEL, 0);
        handleCommand(fakeCommand);
    }
}
