/*
 * Declares what text code needs from a font. This covers style queries, width and height metrics
 * for chars, char arrays, substrings and strings, counts of how much text fits a width, and checks
 * on whether characters are supported. It also offers two drawing paths: one onto a Graphics with
 * an anchor, and one into an int array with a line width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Font used for measuring, wrapping and drawing text.
 */
public interface TextFont
{
    public boolean isItalic();

    public boolean isBold();

    public boolean isUnderlined();

    public int substringWidth(String string, int offset, int len);

    public int charsWidth(char[] chars, int offset, int len);

    public int charWidth(char ch);

    public int getHeight();

    // Distance between the tops of two lines
    public int getLineHeight();

    /**
     * Buffer counterpart of drawChars. renderString does the same for a String.
     */
    public void renderChars(char[] ch, int offset, int len,
        int color, int[] buf, int lineWidth, int lineHeight, int x,
        int y);

    public boolean canRender();

    public void drawChars(Graphics g, char[] chars, int offset,
        int len, int x, int y, int anchor);

    public void renderString(String str, int color,
        int[] buf, int lineWidth, int lineHeight,
        int x, int y);

    public void drawString(Graphics g, String string, int x, int y,
        int anchor);

    /**
     * Returns a font derived from this one with the given style flags.
     */
    public TextFont derive(boolean bold, boolean italic, boolean underline);

    public void drawChar(Graphics g, char c, int x, int y, int anchor);

    public int fitCharCount(int maxCharWidth, char[] chars,
        int startIndex, int maxSearchLength);

    public boolean containsChars(char[] chars, int offset, int len);

    public boolean containsText(String text);

    public int getBaseline();

	public int stringWidth(String text);

	public int fitStringCount(int maxCharWidth, String string, int startIndex, int maxSearchLength);
}
