package unnamed;

public final class LoadingScreen extends Panel {

	public LoadingScreen(Viewport viewport, int layer) {
		super(viewport);
		init();
		setOrigin(((Viewport) owner).minX << 8, ((Viewport) owner).minY << 8);
		setVisible2(false);
		setLayer(layer); // z-order
	}
	
	public final void execute() {
		LayoutNode background = new PageBackground(owner);
		addChild(background);
		background.setPosition(0, 0);
	}
	
	public final void onEvent(KeyState state) { }
	
	public final void onClose() {
		dismiss();
	}
}
