package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField extends Panel {
    private String text = null;
    private String suffix = null;
    private int cursorIndex = 0;
    TextFont font = null;
    boolean ignoreHide = false;
    int bgColor = 0;
    int textColor = 0xFFFFFF;
    int outlineColor = 0xFFFFFF;
    int suffixBgColor = 0;
    int suffixColor = 0xFFFFFF;
    int cursorBgColor = 0xFFFFFF;
    int suffixBorderColor = 0xFFFFFF;
    int left = 0;
    int top = 0;
    int areaWidth = 0;

    public TextInputField(Viewport viewport2) {
        super(viewport2);
    }

    public final void openWith(String text2) {
        if (this.text == null) {
            if (text2 != null) {
                this.text = text2;
                owner.markDirty();
            }
        } else if (!this.text.equals(text2)) {
            this.text = text2;
            owner.markDirty();
        }
    }

    public final void setSuffix(String s, int i2) {
        if (this.suffix == null) {
            if (s != null) {
                this.suffix = s;
                owner.markDirty();
            }
        } else if (!this.suffix.equals(s)) {
            this.suffix = s;
            owner.markDirty();
        }
        if (this.cursorIndex != i2) {
            this.cursorIndex = i2;
            owner.markDirty();
        }
    }

    public final void execute() {
    }

    public final void onEvent(KeyState keyState) {
    }

    public final void onLayoutChanged() {
        super.onLayoutChanged();
        if (ignoreHide) {
            ignoreHide = false;
            return;
        }
        if (isActive()) {
            detach();
            text = null;
            suffix = null;
            font = null;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        Graphics graphics2 = graphics;
        TextInputField textInputField = this;
        if (textInputField.font != null && textInputField.text != null && textInputField.text.length() > 0) {
            int nOffset = 1;
            int n2 = 1;
            int cursorX = Math.max(textInputField.font.stringWidth(" Aa "), textInputField.font.stringWidth(" 123"));
            int n4 = textInputField.font.getHeight() + (n2 << 1) + nOffset;
            int n5 = textInputField.left + (textInputField.areaWidth - cursorX) / 2;
            int n6 = textInputField.top - n4;
            if (n6 < 0) {
                n6 = textInputField.top + textInputField.font.getHeight();
            }
            graphics2.setColor(textInputField.bgColor);
            graphics2.fillRect(n5, n6, cursorX, n4);
            graphics2.setColor(textInputField.textColor);
            textInputField.font.drawString(graphics2, textInputField.text, n5 + cursorX / 2, n6 + nOffset + n2, 17);
            graphics2.setColor(textInputField.outlineColor);
            graphics2.drawRect(n5, n6, cursorX, n4);
        }
        Graphics graphics3 = graphics;
        TextInputField textInputField2 = this;
        if (textInputField2.font != null && textInputField2.suffix != null && textInputField2.suffix.length() > 0) {
            int n7 = 1;
            int cursorX = 4;
            int nOffset = n7;
            int cursorWidth = n7;
            int n8 = (cursorX << 1) + (textInputField2.suffix.length() - nOffset) + textInputField2.font.stringWidth(textInputField2.suffix);
            int n9 = textInputField2.font.getHeight() + (cursorWidth << 1) + nOffset;
            int n10 = textInputField2.left + textInputField2.areaWidth - n8;
            int n11 = textInputField2.top - n9;
            if (n11 < 0) {
                n11 = textInputField2.top + textInputField2.font.getHeight();
            }
            graphics3.setColor(textInputField2.suffixBgColor);
            graphics3.fillRect(n10, n11, n8, n9);
            int n12 = n10 + nOffset + cursorWidth;
            for (int i4 = 0; i4 < textInputField2.suffix.length(); ++i4) {
                char c2 = textInputField2.suffix.charAt(i4);
                int n13 = textInputField2.font.charWidth(c2);
                if (i4 == textInputField2.cursorIndex) {
                    graphics3.setColor(textInputField2.cursorBgColor);
                    if (i4 >= textInputField2.suffix.length() - nOffset) {
                        graphics3.fillRect(n12 - nOffset, n11, n8 - (n12 - nOffset - n10), n9);
                    } else {
                        graphics3.fillRect(n12 - nOffset, n11, n13 + cursorX + nOffset, n9);
                    }
                    graphics3.setColor(0);
                    textInputField2.font.drawChar(graphics3, c2, n12 + 2, n11 + nOffset + cursorWidth, 20);
                    n12 += n13 + cursorX + nOffset;
                    continue;
                }
                graphics3.setColor(textInputField2.suffixColor);
                textInputField2.font.drawChar(graphics3, c2, n12, n11 + nOffset + cursorWidth, 20);
                n12 += n13 + nOffset;
            }
            graphics3.setColor(textInputField2.suffixBorderColor);
            graphics3.drawRect(n10, n11, n8, n9);
        }
    }
}
