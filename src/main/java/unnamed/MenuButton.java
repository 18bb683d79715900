/*
 * A focusable button: a one-line label drawn over a stretchable background image. Its state is 0
 * for unfocused, 1 for selected and 2 for pressed; each state picks a background image, and the
 * pressed state draws the label one step lower. Focus changes move it between states 0 and 1. A
 * press of key 16 while selected moves it to pressed; once that key is no longer down, it returns
 * to selected and notifies the listener.
 */
package unnamed;

public class MenuButton extends BaseWidget {

	public int image = -1;
	public int buttonState = 0;
	private int minWidth;
	private int maxWidth;
	private EventListener listener;
	private ScrollingText label;
	private ImageGridView background;
	private int labelX;
	private int labelY;

	public MenuButton(Viewport viewport, String name, int minWidth, int maxWidth, EventListener listener) {
		super(viewport);

		this.minWidth = minWidth;

		this.maxWidth = maxWidth;
		this.listener = listener;

		label = new ScrollingText(owner, name, Fonts.text, Fonts.text, 0);
		label.setAlignment(1);
		label.setLineCount(1);
		// Leaves 16 for padding, the same 16 added to the text width below.
		label.setMaxWidth(maxWidth - 16);

		labelX = 0;
		labelY = 0;

		background = new ImageGridView(owner, ResourceRegistry.find("UnfocusedButton"));

		// The width is clamped to [minWidth, maxWidth]; for example, text 40 wide gives 56, which
		// a minWidth of 60 raises to 60.
		int panelWidth = label.getTextWidth() + 16;
		if(panelWidth < this.minWidth) {
			panelWidth = this.minWidth;
		} else if(panelWidth > this.maxWidth) {
			panelWidth = this.maxWidth;
		}

		background.setSize(panelWidth, background.getImageHeight());
		setSize(panelWidth, background.getHeight());

		add(background);
		add(label);
	}

	public final void shiftLabelUp() {
		labelY -= 1;
		// Offsets are cumulative, and later state changes keep them, because those changes also
		// position the label from labelY; positions are passed to moveTo scaled by 256.
		label.moveTo(labelX << 8, labelY << 8);
	}

	public final void setText(String text) {
		label.setText(text);
	}

	public final void setTitle(String text) {
		label.setText(text);
	}

	public final void setCaption(String text) {
		label.setText(text);
	}

	private void setButtonState(int newState) {
		// Setting the current state again is a no-op, so the image is not reloaded.
		if(newState != buttonState) {
			switch(newState) {

			case 0:
				background.setImage(ResourceRegistry.find("UnfocusedButton"));
				label.moveTo(labelX << 8, (labelY) << 8);
				break;

			case 1:
				background.setImage(ResourceRegistry.find("SelectedButton"));
				label.moveTo(labelX << 8, (labelY) << 8);
				break;

			case 2:
				background.setImage(ResourceRegistry.find("PressedButton"));
				label.moveTo(labelX << 8, (labelY + 1) << 8);
				break;
			}

			buttonState = newState;
		}
	}

	public final void setFocused(boolean focused) {
		// Losing focus while pressed drops straight to state 0 without notifying the listener.
		setButtonState(focused ? 1 : 0);
		super.setFocused(focused);
	}

	// The pages focus their own buttons (outside a list) with setActive
	public final void setActive(boolean active) {
		super.setActive(active);
		// Activating the button also focuses it, and deactivating it unfocuses it.
		setFocused(active);
	}

	// Whether the button has the focus (StreamScreen asks its toggle and its "more" row)
	public final boolean isChecked() {
		return isFocused();
	}

	public final boolean isFocusable() {
		return true; // the menu button will always handle events.
	}

	public boolean onKey(KeyState state) {
		// In state 0 every key is left unhandled and false is returned.
		switch(buttonState) {

			case 1: //SELECTED = 1
				if(state.isPressed(16)) {
					setButtonState(2); //PRESSED = 2
					return true;
				}
				break;
			case 2: //PRESSED = 2
				// The listener fires on release, not on press, so holding the key fires nothing
				// until it is let go.
				if(!state.isDown(16))
				{
					setButtonState(1); //SELECTED = 1
					if(listener != null)
						listener.onEvent(this);
					return true;
				}
				break;
		}
		return false;
	}
}
