/*
 * Loads a bitmap font from a resource stream and caches each loaded instance in a static Vector,
 * looked up by resource name. The stream holds a 6-byte header, a UTF-8 name, a 5-byte index entry
 * per glyph, and then a 1-bit bitmap in which every glyph's pixels follow one another from a
 * running bit offset. Measuring sums glyph advances; drawing expands one glyph at a time into an
 * int array of opaque colour and transparent zeros, either for Graphics.drawRGB or into a caller's
 * pixel buffer. A character with no glyph falls back to the glyph for char 0, and to nothing when
 * that is missing too.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GlyphFont implements TextFont
{
    /**
     * Holds every successfully loaded font; read and changed only inside blocks synchronized on
     * this Vector.
     */
    private static Vector loadedFonts = new Vector();
    private String resourceName;
    /**
     * Name decoded from the resource; derive matches on it to find style variants of the same
     * font.
     */
    private String glyphChars;
    private int height;
    private int baseline;
    private int styleFlags;
    private int glyphCount;
    private Hashtable glyphs;
    private byte[] bitmap;
    /**
     * Lookup key for the glyph used when a character has none of its own.
     */
    private Character fallbackChar;

    /**
     * Returns the cached font whose resource name matches ignoring case, or loads it; a failed
     * load leaves height 0, so null is returned and nothing is cached, and a later call tries the
     * resource again.
     */
    public static GlyphFont getFont(String resourceName)
    {
        GlyphFont font;
        synchronized (loadedFonts)
        {
            for (int i = 0; i < loadedFonts.size(); i++)
            { // look for already loaded font instance
                font = (GlyphFont) loadedFonts.elementAt(i);
                if (font.resourceName.equalsIgnoreCase(resourceName))
                    return font;
            }
    
            font = new GlyphFont(resourceName);
            if (font.height <= 0)
                return null;
    
            loadedFonts.addElement(font);
            return font;
        }
    }

    /**
     * Widens a signed byte to 0..255, e.g. -1 becomes 255.
     */
    private static int unsignedByte(byte b)
    {
        return (b < 0 ? (b+256) : b);
    }

    /**
     * Reads the header, then the name and index, then the bitmap, each through a loop that keeps
     * calling read until its buffer is full; any exception or decoding error clears success, and
     * the fields are then reset so that height 0 marks the font unusable.
     */
    private GlyphFont(String resourceName)
    {
        this.resourceName = resourceName;
        fallbackChar = new Character((char) 0);
        
        boolean success = true;
        InputStream is = getClass().getResourceAsStream(resourceName);

        if (is == null)
            success = false;
        else
        {
            byte[] buf = new byte[6];
            int br;


            // fill header block
            try
            {
                for (br = 0; br < buf.length; )
                {
                    br += is.read(buf, br, buf.length - br);
                }
            }
            catch (Exception ex)
            {
                success = false;
            }

            if (success)
            {
                // interpret header
                height = unsignedByte(buf[0]);
                baseline = unsignedByte(buf[1]);
                styleFlags = unsignedByte(buf[2]);
                // Glyph count is little-endian: bytes 0x2C and 0x01 give 44 + 256 = 300.
                glyphCount = (unsignedByte(buf[3])) | (unsignedByte(buf[4]) << 8);
                int nameLength = unsignedByte(buf[5]);
                
                // Name bytes plus 5 bytes per glyph: 2 for the character code and 3 for its packed
                // metrics.
                buf = new byte[nameLength + glyphCount * 5];

                // fill name block plus index
                try
                {
                    for (br = 0; br < buf.length; )
                    {
                        br += is.read(buf, br, buf.length - br);
                    }
                }
                catch (Exception ex)
                {
                    success = false;
                }

                if (success)
                {
                    // decode name string
                    try
                    {
                        glyphChars = new String(buf, 0, nameLength, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        success = false;
                    }
                }

                if (success)
                {
                    // interpret index
                    glyphs = new Hashtable(glyphCount);
                    int pos = nameLength, chunkSize = 0;
    
                    for (int i = 0; i < glyphCount; i++)
                    {
                        char c = (char) ((unsignedByte(buf[pos])) | (unsignedByte(buf[pos+1])<<8)); pos += 2;
                        // The metric bytes are placed as first byte in bits 0-7, second in bits
                        // 16-23 and third in bits 8-15.
                        int packedMetrics = (unsignedByte(buf[pos])) | (unsignedByte(buf[pos+1])<<16) | (unsignedByte(buf[pos+2])<<8);
                        pos += 3;
                        
                        // Each glyph gets the running bit total as its bitmap offset, so glyph
                        // pixels follow each other with no padding.
                        Glyph g = new Glyph(
                            height,
                            packedMetrics,
                            chunkSize
                        );
                        glyphs.put(new Character(c), g);
                        // chunkSize ends as the bitmap's total bit count, rounded up to whole
                        // bytes below, e.g. 13 bits need 2 bytes.
                        chunkSize += g.getBitCount();
                    }
    
                    // fill bitmap block
                    buf = new byte[(chunkSize + 7) / 8];

                    try
                    {
                        for (br = 0; br < buf.length; )
                        {
                            br += is.read(buf, br, buf.length - br);
                        }
                    }
                    catch (Exception ex)
                    {
                        success = false;
                    }
    
                    bitmap = buf; buf = null;
                }
            }

            // The stream is closed whether or not reading succeeded.
            try
            {
                is.close();
            }
            catch (Exception ex)
            {
            }
        }

        if (!success)
        {
            this.resourceName = null;
            glyphChars = null;
            height = 0;
            styleFlags = 0;
            glyphCount = 0;
            glyphs = null;
            bitmap = null;
        }
    }

    /**
     * Style bits come from header byte 2: 0x01 underline, 0x02 italic, 0x04 bold.
     */
    public final boolean isUnderlined()
    {
        return ((styleFlags & 0x01) != 0);
    }

    public final boolean isItalic()
    {
        return ((styleFlags & 0x02) != 0);
    }

    public final boolean isBold()
    {
        return ((styleFlags & 0x04) != 0);
    }

    public final int getHeight()
    {
        return this.height;
    }

    /**
     * Lines use the glyph height with no extra leading.
     */
    public final int getLineHeight()
    {
        return getHeight();
    }

    public final int getBaseline()
    {
        return this.baseline;
    }

    /**
     * Returns the glyph for c, else the char 0 glyph, else null; a font that failed to load has no
     * table and always yields null.
     */
    private Glyph getGlyph(char c)
    {
        if (glyphs == null)
            return null;

        Glyph g = (Glyph) glyphs.get(new Character(c));
        if (g == null)
            g = (Glyph) glyphs.get(fallbackChar);
        return g;
    }

    /**
     * A character with neither its own glyph nor the fallback measures 0.
     */
    public final int charWidth(char ch)
    {
        Glyph g = getGlyph(ch);
        return (g == null) ? 0 : g.advance;
    }

    public final int charsWidth(char[] ch, int offset, int len)
    {
        int width = 0;
        for (int i = 0; i < len; i++)
            width += charWidth(ch[offset + i]);
        return width;
    }

    public final int stringWidth(String str)
    {
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; i++)
            width += charWidth(str.charAt(i));
        return width;
    }

    public final int substringWidth(String str, int offset, int len)
    {
        int width = 0;
        for (int i = 0; i < len; i++)
            width += charWidth(str.charAt(offset + i));
        return width;
    }

    /**
     * Returns how many characters fit; the one that pushes the sum past availWidth is excluded, so
     * widths 5, 5, 5 with 12 available reach 15 at the third and return 2.
     */
    public final int fitCharCount(int availWidth, char[] ch, int offset, int len)
    {
        int width = 0;
        for (int i = 0; i < len; i++)
        {
            width += charWidth(ch[offset + i]);
            if (width > availWidth)
                return i;
        }
        return len;
    }

    public final int fitStringCount(int availWidth, String str, int offset, int len)
    {
        int width = 0;
        for (int i = 0; i < len; i++)
        {
            width += charWidth(str.charAt(offset + i));
            if (width > availWidth)
                return i;
        }
        return len;
    }

    /**
     * Checks the table directly, so the fallback glyph does not count and containsChars and
     * containsText report false for any character only the fallback would draw.
     */
    private boolean hasGlyph(char ch)
    {
        return glyphs.containsKey(new Character(ch));
    }

    public final boolean containsChars(char[] ch, int offset, int len)
    {
        for (int i = 0; i < len; i++)
        {
            if (!hasGlyph(ch[offset + i]))
                return false;
        }
        return true;
    }

    public final boolean containsText(String str)
    {
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            if (!hasGlyph(str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Writes color into buf for each set bit, reading bits most significant first from
     * g.bitOffset, row after row. offset is the column and scanlen the row of the top-left pixel,
     * so writing starts at scanlen * lineWidth + offset and skip jumps to the next row; e.g.
     * bitOffset 13 starts at byte 1 with mask 1 << 2. Clear bits leave buf unchanged, and the
     * glyph must fit inside buf.
     */
    private void renderGlyph(Glyph g, int color, int[] buf, int offset, int scanlen, int lineWidth)
    {
        int bitStart = g.bitOffset / 8, bitTest = (1 << (7 - g.bitOffset % 8));
        int skip = lineWidth - g.width, pix = offset + scanlen * lineWidth;

        for (int r = g.height; r > 0; r--, pix += skip)
        {
            for (int c = g.width; c > 0; c--, pix++)
            {
                if ((bitmap[bitStart] & bitTest) != 0)
                    buf[pix] = color;

                if (bitTest == 0x01)
                {
                    bitStart++; bitTest = 0x80;
                }
                else bitTest >>= 1;
            }
        }
    }

    /**
     * TOP is tested first and wins; with height 12, VCENTER gives -6 and BOTTOM -12, and no
     * vertical flag gives 0.
     */
    private int getAlignOffset(int align)
    {
        if ((align & Graphics.TOP) != 0)
            return 0;
        else if ((align & Graphics.VCENTER) != 0)
            return -(height >> 1);
        else if ((align & Graphics.BOTTOM) != 0)
            return -height;
        else if ((align & Graphics.BASELINE) != 0)
            return -baseline;
        else
            return 0;
    }

    /**
     * Rejects the character when its line is outside the clip vertically or its advance outside
     * horizontally before any pixels are allocated; the new array is all zeros, which drawRGB with
     * alpha processing draws as transparent, while set bits get the current colour forced opaque.
     */
    public final void drawChar(Graphics g, char ch, int x, int y, int align)
    {
        y += getAlignOffset(Graphics.TOP | Graphics.LEFT);

        if (y + height <= g.getClipY()
            || y > g.getClipY() + g.getClipHeight())
            return;

        Glyph rg = getGlyph(ch);
        // Glyphs with a negative bit offset draw nothing.
        if (rg == null || rg.bitOffset < 0)
            return;

        if (x + rg.advance <= g.getClipX()
            || x > g.getClipX() + g.getClipWidth())
            return;

        int[] rgb = new int[rg.width * rg.height];
        renderGlyph(rg, g.getColor() | 0xFF000000, rgb, 0, 0, rg.width);
        g.drawRGB(rgb, 0, rg.width, x + rg.xOffset, y + rg.yOffset, rg.width, rg.height, true);
    }

    /**
     * Stops at the first character starting past the clip's right edge; characters left of the
     * clip and glyphs with a negative bit offset still advance x without being rendered, and
     * characters with no glyph add nothing.
     */
    public final void drawChars(Graphics g, char[] ch, int offset, int len, int x, int y, int align)
    {
        y += getAlignOffset(Graphics.TOP | Graphics.LEFT);

        if (y + height <= g.getClipY()
            || y > g.getClipY() + g.getClipHeight())
            return;

        int clipLeft = g.getClipX();
        int clipRight = clipLeft + g.getClipWidth();
        int color = g.getColor() | 0xFF000000;

        for (int i = 0; i < len; i++)
        {
            if (x > clipRight)
                break;

            Glyph rg = getGlyph(ch[i + offset]);
            if (rg == null)
                continue;

            int adv = rg.advance;

            if (x + adv > clipLeft && rg.bitOffset >= 0)
            {
                int[] rgb = new int[rg.width * rg.height];
                renderGlyph(rg, color, rgb, 0, 0, rg.width);
                g.drawRGB(rgb, 0, rg.width, x + rg.xOffset, y + rg.yOffset, rg.width, rg.height, true);
            }

            x += adv;
        }
    }

    /**
     * Unlike drawChar and drawChars, this applies the vertical part of align; RIGHT moves x left
     * by the whole string width and HCENTER by half, so a 40-pixel string starts 20 pixels left of
     * x.
     */
    public final void drawString(Graphics g, String str, int x, int y, int align)
    {
        y += getAlignOffset(align);

        if (y + height <= g.getClipY()
            || y > g.getClipY() + g.getClipHeight())
            return;

        if ((align & Graphics.RIGHT) != 0)
        {
            x -= substringWidth(str, 0, str.length());
            align = (align & (~Graphics.RIGHT)) | Graphics.LEFT;
        }
        else if ((align & Graphics.HCENTER) != 0)
        {
            x -= (substringWidth(str, 0, str.length()) >> 1);
            align = (align & (~Graphics.HCENTER)) | Graphics.LEFT;
        }

        int clipLeft = g.getClipX();
        int clipRight = clipLeft + g.getClipWidth();
        int color = g.getColor() | 0xFF000000;

        for (int i = 0, len = str.length(); i < len; i++)
        {
            if (x > clipRight)
                break;

            Glyph rg = getGlyph(str.charAt(i));
            if (rg == null)
                continue;

            int adv = rg.advance;

            if (x + adv > clipLeft && rg.bitOffset >= 0)
            {
                int[] rgb = new int[rg.width * rg.height];
                renderGlyph(rg, color, rgb, 0, 0, rg.width);
                g.drawRGB(rgb, 0, rg.width, x + rg.xOffset, y + rg.yOffset, rg.width, rg.height, true);
            }

            x += adv;
        }
    }

    /**
     * Searches only fonts already loaded through getFont for the same name, ignoring case, with
     * exactly the requested style flags; if none is loaded, this font is returned unchanged.
     */
    public final TextFont derive(boolean isBold, boolean isItalic, boolean isUnderlined)
    {
        GlyphFont font;
        synchronized (loadedFonts)
        {
            for (int i = 0; i < loadedFonts.size(); i++)
            { // look for already loaded font instance
                font = (GlyphFont) loadedFonts.elementAt(i);
                if (font.glyphChars.equalsIgnoreCase(glyphChars)
                    && (font.isUnderlined() == isUnderlined)
                    && (font.isItalic() == isItalic)
                    && (font.isBold() == isBold))
                    return font;
            }
    
            return this;
        }
    }

    public final boolean canRender()
    {
        return true;
    }

    /**
     * Draws into a caller-owned buffer lineWidth pixels wide, placing each glyph at its offsets
     * and advancing by its advance; there is no clipping, so every glyph must land inside the
     * buffer.
     */
    public final void renderChars(char[] ch, int offset, int len, int color, int[] buf, int lineWidth, int lineHeight, int x, int y)
    {
        for (int i = 0; i < len; i++)
        {
            Glyph rg = getGlyph(ch[i + offset]);
            if (rg == null)
                continue;
            
            renderGlyph(rg, color, buf, x + rg.xOffset, y + rg.yOffset, lineWidth);
            x += rg.advance;
        }
    }
    
    /**
     * String counterpart of renderChars, with the same placement and no clipping.
     */
    public final void renderString(String str, int color, int[] buf, int lineWidth, int lineHeight, int x, int y)
    {
        for (int i = 0, len = str.length(); i < len; i++)
        {
            Glyph rg = getGlyph(str.charAt(i));
            if (rg == null)
                continue;
            
            renderGlyph(rg, color, buf, x + rg.xOffset, y + rg.yOffset, lineWidth);
            x += rg.advance;
        }
    }
}
