package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts the screens draw their text with (the colour is given next to
 * them), and the platform switches that decide how text is entered and shown.
 */
public final class Fonts
{
	// Body text
	public static TextFont text = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	// Titles and focused rows
	public static TextFont title = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	// Details (times, counts)
	public static TextFont detail = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Never instantiated; all members are static.
	 */
	private Fonts()
	{
	}

	// Text is entered in the phone's own text box rather than inline
	public static boolean usesTextBox()
	{
		// Read from the settings on every call rather than fixed when the class loads.
		return Settings.getInstance().usesTextBox();
	}

	// Show hints inside the empty login fields
	public static boolean showHints()
	{
		return true;
	}

	/**
	 * Always false, as are the launcher switches below, whatever the deployment settings say.
	 */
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
