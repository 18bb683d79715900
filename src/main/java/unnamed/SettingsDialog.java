package unnamed;

/**
 * A yes/no dialog opened from the settings menu: a title and the content of
 * the subclass in a dialog frame, with soft keys of its own. The select key
 * answers yes, the right soft key no; the menu is told the answer.
 */
public abstract class SettingsDialog extends Panel implements Finishable
{
	private MainMenu listener;
	private SoftKeyBar keys;

	public SettingsDialog(Viewport viewport, String title)
	{
		super(viewport);
		addWidget(new GrayShade(viewport));

		ImageGridView frame = new ImageGridView(viewport, ResourceRegistry.find("DialogFrame"));
		frame.setScroll(222, 100);
		addWidget(frame);

		ScrollingText caption = new ScrollingText(viewport, title, Fonts.text, Fonts.text, 0);
		// Margins are in 1/256 pixel: (height / 2) << 8 is half the frame height, and 5120 is 20
		// pixels.
		caption.setMargins(0, frame.marginY - (frame.getNodeHeight() / 2 << 8) + 5120);
		addWidget(caption);

		setVisible(false);
		setLayer(2000);
	}

	public final void execute()
	{
	}

	// Shows the dialog and tells listener the answer
	public final void setListener(MainMenu listener)
	{
		this.listener = listener;
		// Setting a listener also shows the dialog, with no screen to return to.
		start(null);
	}

	public void start(Screen returnTo)
	{
		setVisible(true);
		setInputEnabled(true);
		// Hides the shared soft key bar while the dialog shows its own; release() shows the shared
		// one again.
		SoftKeyBar.getInstance().setVisible(false);
		keys = SoftKeyBar.create(viewport);
		keys.show();
		getAllChildren();
	}

	// The labels of the left, centre and right soft keys
	public final void showMessage(String left, String center, String right)
	{
		// Labels set before start() or after release() are dropped, since there is no bar then.
		if (keys != null)
			keys.setLabels(left, center, right);
	}

	// MainMenu's name for showMessage (it clears the labels before exiting)
	public final void saveCredentials(String left, String center, String right)
	{
		showMessage(left, center, right);
	}

	public void onEvent(KeyState keys)
	{
		// The no key is checked first, so a state holding both flags answers no.
		if (keys.isActive(8388608))
		{
			// The key is released and ticked before the listener runs, which may release the
			// dialog.
			keys.addReleased(8388608);
			keys.tick();
			if (listener != null)
				listener.onDialogResult(this, false);
		}
		else if (keys.isActive(4194304) || keys.isActive(16))
		{
			keys.addReleased(4194304);
			keys.addReleased(16);
			keys.tick();
			if (listener != null)
				listener.onDialogResult(this, true);
		}
	}

	// Takes the dialog off the screen
	public final void release()
	{
		// keys is null after the first call, so a second release does not show the shared bar
		// again.
		if (keys != null)
		{
			keys.detach();
			keys = null;
			SoftKeyBar.getInstance().show();
		}
		listener = null;
		setVisible(false);
		detach();
	}

	public final void finish()
	{
		release();
	}
}
