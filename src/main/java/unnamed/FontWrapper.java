/*
 * Adapts a MIDP Font to the TextFont interface. Measurement calls go straight to the wrapped font.
 * Drawing calls swap this font into the Graphics context and restore the previous font afterwards.
 * The class reports that it cannot render into pixel buffers (canRender is false and the render
 * methods do nothing) and treats every character as present. derive builds a new wrapper with the
 * same face and size but a rebuilt style mask.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontWrapper implements TextFont
{
    /**
     * Must be non-null before any other instance method runs, since each one dereferences it; the
     * no-argument constructor leaves it null.
     */
    private Font font;
    
    public FontWrapper(Font font)
    {
        this.font = font;
    }
    
    public static FontWrapper create(int face, int style, int size)
    {
        return new FontWrapper(Font.getFont(face, style, size));
    }
    
    public final boolean isUnderlined()
    {
        return this.font.isUnderlined();
    }
    
    public final boolean isItalic()
    {
        return this.font.isItalic();
    }
    
    public final boolean isBold()
    {
        return this.font.isBold();
    }
    
    public final boolean canRender()
    {
        return false;
    }
    
    public final void drawChar(Graphics g, char c, int x, int y, int anchor)
    {
        // Saving and restoring the previous font leaves the shared Graphics state as it was for
        // callers that draw afterwards.
        Font oldFont = g.getFont();        
        g.setFont(this.font);        
        g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);        
        g.setFont(oldFont);
    }
    
    public final void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, int anchor)
    {
        Font oldFont = g.getFont();        
        g.setFont(this.font);        
        g.drawChars(data, offset, length, x, y, Graphics.LEFT | Graphics.TOP);        
        g.setFont(oldFont);
    }
    
    public final void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        Font oldFont = g.getFont();        
        g.setFont(this.font);        
        g.drawString(text, x, y, anchor);        
        g.setFont(oldFont);
    }
    
    public final int charWidth(char c)
    {
        return this.font.charWidth(c);
    }
    
    public final int charsWidth(char[] data, int offset, int length)
    {
        return this.font.charsWidth(data, offset, length);
    }
    
    public final int stringWidth(String text)
    {
        return this.font.stringWidth(text);
    }
    
    public final int substringWidth(String text, int offset, int length)
    {
        return this.font.substringWidth(text, offset, length);
    }
    
    public final int getHeight()
    {
        return this.font.getHeight();
    }
    
    public final int getLineHeight()
    {
        // Line height equals the font height, with no extra leading added.
        return getHeight();
    }
    
    public final int getBaseline()
    {
        return this.font.getBaselinePosition();
    }
    
    public final TextFont derive(boolean bold, boolean italic, boolean underline)
    {
        // The style is rebuilt from the three flags alone, so derive(false, false, false) gives a
        // plain font even when this one is bold.
        int style = Font.STYLE_PLAIN;
        if (bold) style |= Font.STYLE_BOLD;
        if (italic) style |= Font.STYLE_ITALIC;
        if (underline) style |= Font.STYLE_UNDERLINED;
        return FontWrapper.create(this.font.getFace(), style, this.font.getSize());
    }
    
    // number of characters that fit into maxWidth
    public final int fitCharCount(int maxWidth, char[] data, int start, int length)
    {
        // Adds widths one character at a time and returns the index of the first character that
        // overflows, which is the count that fits. For example, widths 5, 5, 5 with maxWidth 12
        // sum to 5, 10, 15, so the result is 2. A total exactly equal to maxWidth still fits.
        int w = 0;
        for (int i = 0; i < length; ++i)
        {
            w += this.font.charWidth(data[start + i]);
            if (w > maxWidth) return i;
        }
        return length;
    }

    public final int fitStringCount(int maxWidth, String text, int start, int length)
    {
        // Same scan as fitCharCount but reading from the String. Length 0 returns 0, and start +
        // length must stay within the text.
        int w = 0;
        for (int i = 0; i < length; ++i) {
            w += this.font.charWidth(text.charAt(start + i));
            if (w > maxWidth) return i;
        }
        return length;
    }
    
    public final boolean containsChars(char[] data, int offset, int length)
    {
        // Always true; no per-character check is made against the font.
        return true;
    }
    
    public final boolean containsText(String text)
    {
        return true;
    }

	public final void renderString(String text, int color, int[] buf, int lineWidth,
			int lineHeight, int x, int y) {
	}
	

	public final void renderChars(char[] data, int offset, int length, int color,
			int[] buf, int lineWidth, int lineHeight, int x, int y) {
	}

	public FontWrapper()
	{
	}

	public static boolean isPositive(int number) 
	{
		// True for 1 and above; 0 and negatives give false.
		if(number >= 1) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public static boolean isSpecialCode(int number) 
	{
		// True only for exactly 2004.
		if(number == 2004) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

}
