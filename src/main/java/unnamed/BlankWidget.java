package unnamed;

/**
* Blank widget
*/

public final class BlankWidget extends BaseWidget {

	public BlankWidget(Viewport earlier, int height) {
		super(earlier);
		setSize(earlier.width, height);
	}

	public final boolean isFocusable() {
		return false;
	}

	public final boolean handleKey(KeyState state) {
		return false;
	}
}
