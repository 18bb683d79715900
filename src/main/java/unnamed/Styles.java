/*
 * Four shared TextFonts made once when the class loads; all are proportional and medium except
 * subtitle, which is small, and only title is bold.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts of menus, input fields and list labels.
 */
public final class Styles
{
	public static TextFont menu = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static TextFont input = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static TextFont title = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static TextFont subtitle = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private Styles()
	{
	}
}
