package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts of chat texts: the normal one and the one used when it lacks a
 * character.
 */
public final class TextColors
{
	public static TextFont TEXT_COLOR = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static TextFont TEXT_HILIT_COLOR = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	private TextColors()
	{
	}
}
