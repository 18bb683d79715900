/*
 * Places a full-page background on its own non-interactive layer at the viewport's top-left
 * corner. execute adds the background node, cancelTask takes the panel off screen, and onClose
 * clears its children.
 */
package unnamed;

public final class PageBackgroundPanel extends Panel {

	public PageBackgroundPanel(Viewport viewport, int layer) {
		super(viewport);
		terminate();
		setPosition(((Viewport) owner).minX << 8, ((Viewport) owner).minY << 8);
		setInputEnabled(false);
		setLayer(layer); // z-order
	}
	
	public final void execute() {
		LayoutNode background = new PageBackground(owner);
		addChild(background);
		background.setPosition(0, 0);
	}
	
	public final void onEvent(KeyState state) { }

	// Takes the background off the screen
	public final void cancelTask() {
		detach();
	}
	
	public final void onClose() {
		clearRecursive();
	}
}
