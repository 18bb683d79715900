package unnamed;

/**
 * The editor of a text input panel.
 */
public final class EditField extends TextEditor
{
	/**
	 * Passes every argument to TextEditor unchanged.
	 */
	public EditField(Viewport owner, TextFont primary, TextFont fallback, int color, int width)
	{
		super(owner, primary, fallback, color, width);
	}
}
