package unnamed;

/**
 * A one-line text input panel that shows a default text while nothing has
 * been typed.
 */
public final class DefaultedTextField extends TextInputPanel
{
	private String defaultText;

	public DefaultedTextField(Viewport owner, int width, String defaultText, String title, TextFont font, TextFont secondaryFont)
	{
		// The default text is also the initial text; it is kept so applyDefault can show it again
		// later.
		super(owner, width, defaultText, title, 1024, font, secondaryFont, 1);
		this.defaultText = defaultText;
	}

	// Shows the default text unless something has been typed
	public final void applyDefault()
	{
		applyText(defaultText, false);
	}

	// Gives the field the focus (its soft-key label shows)
	public final void focus()
	{
		setFocused(true);
	}
}
