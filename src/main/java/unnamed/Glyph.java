package unnamed;

/**
 * One character of a bitmap font: its cell inside the font bitmap and the
 * metrics to draw it.
 */
public final class Glyph
{
	public int width;
	public int height;
	public int advance;
	public int xOffset;
	public int yOffset;

	// Bit position of the glyph in the font bitmap, negative for a blank glyph
	public int bitOffset;

	// packed: bits 0-5 width, 6-11 advance, 12-17 x offset + 32, 18-23 y offset
	public Glyph(int height, int packed, int bitOffset)
	{
		this.width = packed & 0x3F;
		this.advance = (packed >> 6) & 0x3F;
		this.xOffset = ((packed >> 12) & 0x3F) - 32;
		this.yOffset = (packed >> 18) & 0x3F;
		this.height = height - this.yOffset;
		if(this.height < 0)
			this.height = 0;
		this.bitOffset = (this.width == 0 || this.height == 0) ? -1 : bitOffset;
	}

	public int getBitCount()
	{
		return width * height;
	}
}
