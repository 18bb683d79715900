/*
 * A Painter whose draw does nothing, for slots that need a painter but nothing drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class NullPainter implements Painter
{
	
	private NullPainter(byte dummy)
	{
	}

	public final void draw(Graphics g, int x, int y, int w, int h, int stage)
	{
	}

	NullPainter()
	{
		this((byte) 0);
	}

}
