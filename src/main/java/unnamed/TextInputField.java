/*
 * Panel that, once a font is set, draws two small boxes above the text area at left, top and
 * areaWidth. One box is centered and shows the mode label. The other is right-aligned, shows a
 * key's character sequence and highlights the character at charIndex. The setters repaint the
 * owner only when a label or the index actually changes. A layout change while active detaches the
 * field and clears both labels and the font. Setting ignoreHide skips exactly one such change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField extends Panel {
    private String modeLabel = null;
    private String keyLabel = null;
    private int charIndex = 0;
    TextFont font = null;
    boolean ignoreHide = false;
    int bgColor = 0;
    int textColor = 0xFFFFFF;
    int outlineColor = 0xFFFFFF;
    int keyLabelBgColor = 0;
    int keyLabelColor = 0xFFFFFF;
    int highlightColor = 0xFFFFFF;
    int keyLabelBorderColor = 0xFFFFFF;
    int left = 0;
    int top = 0;
    int areaWidth = 0;

    public TextInputField(Viewport viewport) {
        super(viewport);
    }

    public final void setModeLabel(String modeLabel) {
        // Null-aware comparison. From null, only a non-null label counts as a change. Passing null
        // over an existing label clears it and repaints.
        if (this.modeLabel == null) {
            if (modeLabel != null) {
                this.modeLabel = modeLabel;
                owner.markDirty();
            }
        } else if (!this.modeLabel.equals(modeLabel)) {
            this.modeLabel = modeLabel;
            owner.markDirty();
        }
    }

    public final void setKeyLabel(String keyLabel, int charIndex) {
        if (this.keyLabel == null) {
            if (keyLabel != null) {
                this.keyLabel = keyLabel;
                owner.markDirty();
            }
        } else if (!this.keyLabel.equals(keyLabel)) {
            this.keyLabel = keyLabel;
            owner.markDirty();
        }
        // The highlight index is checked on its own, so moving along the same label still
        // repaints.
        if (this.charIndex != charIndex) {
            this.charIndex = charIndex;
            owner.markDirty();
        }
    }

    public final void execute() {
    }

    public final void onEvent(KeyState keyState) {
    }

    public final void onLayoutChanged() {
        super.onLayoutChanged();
        // Consumes the flag, so only the next layout change is skipped.
        if (ignoreHide) {
            ignoreHide = false;
            return;
        }
        if (isActive()) {
            detach();
            modeLabel = null;
            keyLabel = null;
            font = null;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (font != null && modeLabel != null && modeLabel.length() > 0) {
            int spacing = 1;
            int padding = 1;
            // Uses the wider of two fixed sample strings, so the box width does not depend on the
            // label text.
            int boxWidth = Math.max(font.stringWidth(" Aa "), font.stringWidth(" 123"));
            // With a font height of 12 this gives 12+2+1 = 15.
            int boxHeight = font.getHeight() + (padding << 1) + spacing;
            int boxX = left + (areaWidth - boxWidth) / 2;
            int boxY = top - boxHeight;
            // When there is no room above the area, the box goes below the first text line
            // instead.
            if (boxY < 0) {
                boxY = top + font.getHeight();
            }
            graphics.setColor(bgColor);
            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            graphics.setColor(textColor);
            font.drawString(graphics, modeLabel, boxX + boxWidth / 2, boxY + spacing + padding, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(outlineColor);
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
        }
        if (font != null && keyLabel != null && keyLabel.length() > 0) {
            int highlightPadding = 4;
            int spacing = 1;
            int padding = 1;
            // Counts 8 for padding, one pixel between each pair of characters, and the text width.
            // For example, "abc" with a text width of 18 gives 8+2+18 = 28.
            int boxWidth = (highlightPadding << 1) + (keyLabel.length() - spacing) + font.stringWidth(keyLabel);
            int boxHeight = font.getHeight() + (padding << 1) + spacing;
            int boxX = left + areaWidth - boxWidth;
            int boxY = top - boxHeight;
            if (boxY < 0) {
                boxY = top + font.getHeight();
            }
            graphics.setColor(keyLabelBgColor);
            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            int charX = boxX + spacing + padding;
            for (int i = 0; i < keyLabel.length(); ++i) {
                char ch = keyLabel.charAt(i);
                int charWidth = font.charWidth(ch);
                // The highlighted character gets a background 4 pixels wider and is drawn in
                // black, 2 pixels in. The next character is pushed along by that extra width.
                if (i == charIndex) {
                    graphics.setColor(highlightColor);
                    // On the last character, the highlight runs to the box's right edge.
                    if (i >= keyLabel.length() - spacing) {
                        graphics.fillRect(charX - spacing, boxY, boxWidth - (charX - spacing - boxX), boxHeight);
                    } else {
                        graphics.fillRect(charX - spacing, boxY, charWidth + highlightPadding + spacing, boxHeight);
                    }
                    graphics.setColor(0);
                    font.drawChar(graphics, ch, charX + 2, boxY + spacing + padding, Graphics.LEFT | Graphics.TOP);
                    charX += charWidth + highlightPadding + spacing;
                    continue;
                }
                graphics.setColor(keyLabelColor);
                font.drawChar(graphics, ch, charX, boxY + spacing + padding, Graphics.LEFT | Graphics.TOP);
                charX += charWidth + spacing;
            }
            graphics.setColor(keyLabelBorderColor);
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
        }
    }
}
