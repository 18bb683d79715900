/*
 * Menu button that handles a key press its parent did not consume, in button state 1 with key flag
 * 2097152 active, by opening an smsto: URL for the target row's number and exiting the application
 * when openUrl returns true.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

/** Menu button that opens an SMS to the dialled number.
 * 
 */
final class SmsButton extends MenuButton {
	private final PhoneNumberRow target;
	SmsButton(PhoneNumberRow target, Viewport viewport, String label, EventListener listener) {
		super(viewport, label, 120, 120, listener);
		this.target = target;
	}

	@Override
	public final boolean onKey(KeyState keys) {
		if(!super.onKey(keys))
		{
			if(buttonState == 1 && keys.isActive(2097152))
			{
				try {
					StringBuffer phone = new StringBuffer();
					// Spaces are stripped and all other characters kept, e.g. "12 34" becomes
					// "1234".
					for (int i=0; i < target.number.length(); i++)
					{
						char c = target.number.charAt(i);
						if (c != ' ') phone.append(c);
					}
					String telephoneNumber = phone.toString();
					if(((AppMidlet)FbMIDlet.getInstance()).openUrl("smsto:" + telephoneNumber))
						((AppMidlet)FbMIDlet.getInstance()).exit();	
				}
				catch(Throwable ioe)
				{
					ioe.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}
	
	}
