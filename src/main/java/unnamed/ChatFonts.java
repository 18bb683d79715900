package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts of chat texts: the normal one and the one used when it lacks a
 * character.
 */
public final class ChatFonts
{
	/**
	 * One instance for all chat texts; replacing it changes every chat text.
	 */
	public static TextFont TEXT_FONT = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static TextFont FALLBACK_FONT = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private ChatFonts()
	{
	}
}
