/*
 * A spacer widget: it spans the viewport width at the given height, never takes focus and handles
 * no keys.
 */
package unnamed;

/**
* Blank widget
*/

public final class BlankWidget extends BaseWidget {

	public BlankWidget(Viewport viewport, int height) {
		super(viewport);
		setSize(viewport.width, height);
	}

	public final boolean isFocusable() {
		return false;
	}

	public final boolean handleKey(KeyState state) {
		return false;
	}
}
