/*
 * A list row showing a dial button above a phone number. Choosing the button removes the number's
 * spaces, asks the application to open a tel: URL for it, and quits the application when the URL
 * opens. Any error is printed and otherwise ignored.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

/**
* A basic phone dial-up screen
*/

final class PhoneNumberRow extends BaseWidget implements EventListener {
	PhoneNumberRow (final Viewport viewport, final int index, final String buttonLabel, final String number) {
		super(viewport);

		this.number = number;

		button = new SmsButton(this, owner, buttonLabel, this);
		button.image = index;
		// Positions are scaled by 256: the button sits 5 above the top and the number 15 below it.
		button.moveTo(0, -1280);
		add(button);

		numberText = new ScrollingText(owner, number, Fonts.text, Fonts.text, 0);
		numberText.moveTo(0, 3840);
		add(numberText);

		setSize(120, 40);
	}

	public final void setFocused(final boolean focused) {
		button.setFocused(focused);
		super.setFocused(focused);
	}

	/**
	 * Keys go only to the button, which drives onEvent through this row as its listener.
	 */
	public final boolean handleKey(final KeyState state) {
		return button.handleKey(state);
	}

	public final boolean isFocusable() {
		return true;
	}

	private MenuButton button;
	private ScrollingText numberText;

	String number;

	public final void onEvent(MenuButton source) {
		if(source == button) {
			try {
				final StringBuffer phoneNumber = new StringBuffer();
				// Only spaces are dropped: "555 123" becomes "555123", and other characters are
				// kept.
				for(int i = 0; i < number.length(); i++) {
					final char sym = number.charAt(i);
					if(sym != ' ') {
						phoneNumber.append(sym);
					}
				}

				final String phoneNumberString = phoneNumber.toString();
				if(((AppMidlet)FbMIDlet.getInstance()).openUrl("tel:" + phoneNumberString)) {
					((AppMidlet)FbMIDlet.getInstance()).quit();
				}
			} catch(Throwable dialError) {
				dialError.printStackTrace();
			}
		}
	}
}
