/*
 * A full-screen wait page showing a centered hourglass over a background tile. Loading starts an
 * UpgradeThread; the soft keys are blank and key input is ignored, so the user can't leave until
 * the thread acts.
 */
package unnamed;

final class UpgradeWaitScreen extends SelectionScreen
{
	private AnimatedSprite hourglass;
	final PageController parent;

	public UpgradeWaitScreen(PageController parent, Viewport vp, SelectionScreenListener dataHandler)
	{
		super(vp, "", dataHandler);
		this.parent = parent;
		transition = 0;
		exitStyle = 0;
	}

	public final void buildLayout()
	{
		softKeys = null;
		clearChildren();

		// background tile
		String shaderName = viewport.height < 410 ? "BlueShader" : "BlueShader410";
		ImageGridView shader = new ImageGridView(viewport, ResourceRegistry.find(shaderName));
		shader.setScroll(viewport.width, viewport.height);
		shader.setAnchor(3);
		addLayer(shader);
		shader.setPosition(0, 0);

		// spinning hourglass
		hourglass = new AnimatedSprite(viewport);
		hourglass.setImage(CanvasUtil.loadImage("/hourglass.png"));
		addLayer(hourglass);
		hourglass.setAnchor(3);
		hourglass.setPosition(0, 0);
		setLayer(0x2710);
	}

	protected final void onLoad()
	{
		// The thread starts only after base loading, so the layout already exists when it runs.
		super.onLoad();

		(new UpgradeThread(this)).start();
	}

	public final void showSoftKeys()
	{
		if (softKeys == null)
			softKeys = SoftKeyBar.create(PageController.contextOf(parent));
		// All labels are empty, and the global bar is hidden in favor of this one.
		softKeys.setLabels("", "", "");
		SoftKeyBar.getInstance().setVisible(false);
		softKeys.show();
	}

	public final void handleEvent(KeyState ks)
	{
	}

	
}
