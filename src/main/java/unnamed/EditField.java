package unnamed;

/**
 * The editor of a text input panel ({@link TextEditor} under the names the
 * panel uses).
 */
public final class EditField extends TextEditor
{
	public EditField(Viewport owner, TextFont primary, TextFont fallback, int color, int width)
	{
		super(owner, primary, fallback, color, width);
	}

	public final void setFocused(String locale)
	{
		setLocale(locale);
	}

	public final void setFocused(int keyboardType)
	{
		setKeyboardType(keyboardType);
	}

	public final void setEditable()
	{
		resetInputMode();
	}

	public final void setSingleLine()
	{
		hideCursor();
	}

	// Several lines (word wrap) or one
	public final void setEnabled(boolean multiLine)
	{
		setWordWrap(multiLine);
	}

	public final void setTextColor(int maxLength)
	{
		setMaxLength(maxLength);
	}

	public final void setMaxWidth(int anchor)
	{
		setAnchor(anchor);
	}
}
