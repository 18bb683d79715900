package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts the screens draw their text with (the colour is given next to
 * them), and the platform switches that decide how text is entered and shown.
 */
public final class Colors
{
	private static final TextFont PLAIN = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final TextFont BOLD = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final TextFont SMALL = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// Body text
	public static TextFont text = PLAIN;
	public static TextFont background = PLAIN;
	public static TextFont textColor = PLAIN;
	public static TextFont bgColor = PLAIN;
	public static TextFont backgroundColor = PLAIN;
	public static TextFont DEFAULT = PLAIN;
	public static TextFont BACKGROUND = PLAIN;
	public static TextFont TEXT = PLAIN;
	public static TextFont foreground = PLAIN;
	public static TextFont textStyle = PLAIN;
	public static TextFont normal = PLAIN;
	public static TextFont normalFont = PLAIN;
	public static TextFont fontNormal = PLAIN;
	public static TextFont defaultFont = PLAIN;
	public static TextFont bodyFont = PLAIN;
	public static TextFont primaryFont = PLAIN;
	public static TextFont primary = PLAIN;
	public static TextFont highlight = PLAIN;
	public static TextFont shadow = PLAIN;
	public static TextFont accent = PLAIN;
	public static TextFont a = PLAIN;
	public static TextFont b = PLAIN;
	public static TextFont c = PLAIN;

	// Fonts used when the one above lacks a character of the text
	public static TextFont fallbackFont = PLAIN;
	public static TextFont fallbackPrimary = PLAIN;
	public static TextFont fallbackSecondary = BOLD;

	// Titles and focused rows
	public static TextFont secondary = BOLD;
	public static TextFont title = BOLD;
	public static TextFont titleStyle = BOLD;
	public static TextFont titleFont = BOLD;
	public static TextFont fontBold = BOLD;
	public static TextFont focusedFont = BOLD;
	public static TextFont d = BOLD;

	// Details (times, counts)
	public static TextFont detailStyle = SMALL;
	public static TextFont smallFont = SMALL;
	public static TextFont e = SMALL;

	private Colors()
	{
	}

	// Text is entered in the phone's own text box rather than inline
	public static boolean isTouchMode()
	{
		return Settings.getInstance().isOptionEnabled();
	}

	public static boolean usesTextBox()
	{
		return isTouchMode();
	}

	// Show hints inside the empty login fields
	public static boolean showHints()
	{
		return true;
	}

	public static boolean isDark()
	{
		return false;
	}

	// Whether the upgrade check also asks for the launcher applications
	public static boolean isLauncher1Enabled()
	{
		return false;
	}

	public static boolean isLauncher2Enabled()
	{
		return false;
	}

	public static boolean isLauncher3Enabled()
	{
		return false;
	}
}
