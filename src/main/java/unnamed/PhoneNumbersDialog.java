package unnamed;

/**
 * The numbers of a contact in a dialog: one row per number (its label on a
 * button, the number below). Select calls the number of the focused row, the
 * left soft key sends it an SMS.
 */
class PhoneNumbersDialog extends MessageDialog
{
	private int count;

	PhoneNumbersDialog(Viewport viewport, String title, String leftLabel, String centerLabel, String rightLabel)
	{
		super(viewport, title, leftLabel, centerLabel, rightLabel);
	}

	public final void addItem(String label, String number)
	{
		// Rows are numbered from 0 in the order they are added.
		layout.addItem(new PhoneNumberRow(owner, count++, label, number));
	}

	// How the rows are laid out (see MessageDialog.setLayoutMode)
	public final void setMode(int mode)
	{
		// setMode and setDefaultOption both set the layout mode.
		setLayoutMode(mode);
	}

	public final void setDefaultOption(int mode)
	{
		setLayoutMode(mode);
	}

	public final void show()
	{
		// onAppear runs before postStatus.
		onAppear();
		postStatus();
	}

	// The rows handle their buttons themselves
	public void onOptionChosen(int optionId)
	{
	}
}
