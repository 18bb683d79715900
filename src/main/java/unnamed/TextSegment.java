package unnamed;

/**
 * An extra copy of a text drawn at an offset in another colour (shadow or
 * outline).
 */
public final class TextSegment
{
	public int dx;
	public int dy;
	public int color;

	/**
	 * dx and dy are added to the text's position for this copy.
	 */
	public TextSegment(int dx, int dy, int color)
	{
		this.dx = dx;
		this.dy = dy;
		this.color = color;
	}
}
