package unnamed;

/**
 * One wrapped fragment of text: what to draw, where, and in which font and
 * colour (slot).
 */
public final class TextLine
{
	public String text;
	// x of the fragment inside the text block
	public int offset;
	public int y;
	// index of the first character in the source text
	public int start;
	public int width;
	/**
	 * The font and colour this fragment is drawn with.
	 */
	public TextStyle slot;
	// target of the link the fragment belongs to, or null
	public String link;
	// number of the link, -1 when not a link
	public int linkIndex;

	public TextLine()
	{
	}
}
