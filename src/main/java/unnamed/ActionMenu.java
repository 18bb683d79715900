package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The bar over the photo viewer: "Photo i of n", the number of comments of
 * the photo and, when the album has more than one photo, the arrows to the
 * previous and next photo (lit while their key is held).
 */
final class ActionMenu extends Panel
{
	private static final Image titleBarImage = CanvasUtil.loadImage("/fullscreen-titlebar.png");
	private static final Image commentImage = CanvasUtil.loadImage("/albumview_comment.png");
	private static final Image arrowImage = CanvasUtil.loadImage("/menu_arrow.png");
	private static final Image arrowHighlightImage = CanvasUtil.loadImage("/menu_arrow_highlight.png");

	private ScrollingText titleLabel;
	private ScrollingText countLabel;
	private AnimatedSprite countIcon;
	public AnimatedSprite prevButton;
	public AnimatedSprite nextButton;

	ActionMenu(PhotoPage page, Viewport viewport, boolean hasMultiplePhotos)
	{
		super(viewport);

		int barHeight = titleBarImage.getHeight();
		AnimatedSprite titleBar = new AnimatedSprite(viewport, titleBarImage);
		titleBar.setAnchor(20);
		titleBar.setMargins(0, 0);
		addChild(titleBar);

		titleLabel = new ScrollingText(viewport, "", Fonts.title, 0xffffff);
		titleLabel.setAnchor(6);
		// Leaves 70 px of the bar for the comment count and icon at the right.
		titleLabel.setClipWidth(viewport.width - 70);
		// Margins are 8.8 fixed point: 8 px from the left, at the bar's middle.
		titleLabel.setMargins(8 << 8, barHeight / 2 << 8);
		addChild(titleLabel);

		countLabel = new ScrollingText(viewport, "", Fonts.text, 0xffffff);
		countLabel.setAnchor(10);
		countLabel.setMargins(viewport.width - 6 << 8, barHeight / 2 << 8);
		addChild(countLabel);

		countIcon = new AnimatedSprite(viewport, commentImage);
		countIcon.setAnchor(10);
		addChild(countIcon);
		// Places the icon before any count is known.
		setCommentCount(0);

		// Middle of the area between the title bar and the soft keys; e.g. bar 30, screen 320,
		// soft keys 40: 30 + 250 / 2 = 155.
		int middle = barHeight + (viewport.height - barHeight - SoftKeyBar.getInstance().getHeight()) / 2;
		prevButton = new AnimatedSprite(viewport, arrowImage);
		// drawn mirrored (Sprite.TRANS_MIRROR)
		prevButton.frameIndex = 2;
		prevButton.setAnchor(6);
		prevButton.setMargins(4 << 8, middle << 8);
		prevButton.setVisible(hasMultiplePhotos);
		addChild(prevButton);

		nextButton = new AnimatedSprite(viewport, arrowImage);
		nextButton.setAnchor(10);
		nextButton.setMargins(viewport.width - 4 << 8, middle << 8);
		nextButton.setVisible(hasMultiplePhotos);
		addChild(nextButton);

		terminate();
		// on the screen with the page, over its photo
		setLayer(page.getLayer() + 3);
		open();
	}

	public final void execute()
	{
	}

	public final void setLabel(String text)
	{
		titleLabel.setText(text);
	}

	public final void setCommentCount(int count)
	{
		countLabel.setText(Integer.toString(count));
		// Puts the icon 4 px left of the count text, so it has to follow every setText.
		countIcon.setMargins(countLabel.marginX - (countLabel.getNodeWidth() + 4 << 8), countLabel.marginY);
	}

	// Puts the bar on the screen or takes it off (with its page)
	public final void setActive(boolean active)
	{
		super.setActive(active);
		// Opens only if the bar is not already active after super.setActive.
		if(active && !isActive())
			open();
		else if(!active)
			detach();
	}

	// Takes the bar off the screen for good
	public final void dismiss()
	{
		setVisible(false);
		detach();
	}

	public final void onEvent(KeyState keys)
	{
		// Keys 1 and 2 are previous and next; each arrow stays lit while its key is held.
		prevButton.setImage(keys.hasPressed(1) ? arrowHighlightImage : arrowImage);
		nextButton.setImage(keys.hasPressed(2) ? arrowHighlightImage : arrowImage);
	}
}
