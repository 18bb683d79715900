package unnamed;

final class LoadingScreen2 extends SelectionScreen
{
	private AnimatedSprite hourglass;
	final PageController parent;

	public LoadingScreen2(PageController parent, Viewport vp, ResultListener2 dataHandler)
	{
		super(vp, "", dataHandler);
		this.parent = parent;
		transition = 0;
		exitStyle = 0;
	}

	public final void buildLayout()
	{
		soundPlayer = null;
		clearChildren();

		// background tile
		String background = ((Viewport) viewport).height < 410 ? "BlueShader" : "BlueShader410";
		ImageGridView background2 = new ImageGridView(viewport, ResourceRegistry.find(background));
		background2.setScroll(viewport.width, ((Viewport) viewport).height);
		background2.setAnchor(3);
		addLayer(background2);
		background2.setPosition(0, 0);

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
		super.onLoad();

		(new WorkerThread3(this)).start();
	}

	public final void playSound()
	{
		if (soundPlayer == null)
			soundPlayer = SoftKeyBar.create(PageController.contextOf(parent));
		soundPlayer.setLabels("", "", "");
		SoftKeyBar.getInstance().setVisible(false);
		soundPlayer.show();
	}

	public final void handleEvent(KeyState ks)
	{
	}

	
}
