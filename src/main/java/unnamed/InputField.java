package unnamed;

/**
 * The caption field of the upload screens: a {@link TextInput} that
 * remembers whether the user has typed into it.
 */
public final class InputField extends TextInput
{
	/**
	 * Set on the first edit and never cleared by this class.
	 */
	public boolean edited;

	public InputField(Viewport owner, int width, String title, int maxLength, TextFont font, TextFont fallback)
	{
		super(owner, width, title, maxLength, font, fallback);
	}

	// TextField input mode constraints of the phone's text box
	public final void setInputMode(int constraints)
	{
		setConstraints(constraints);
	}

	/**
	 * Records the edit, then passes it on unchanged.
	 */
	final void onEdited()
	{
		edited = true;
		super.onEdited();
	}
}
