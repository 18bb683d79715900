/*
 * Builds a dialog backdrop as a Group. It holds a grid image from the "DialogFrame" resource,
 * stretched to the requested width and height, with an optional icon sprite above it. Every
 * constructor ends in addContent. The byte-taking form gives a 219x105 frame with the icon at
 * vertical offset -40, and the one-argument form a 219x211 frame at offset -93.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DialogBackground extends Group {
	private static final int ICON_OFFSET_Y = -93;
	private static final int FRAME_HEIGHT = 211;
	private static final int FRAME_WIDTH = 219;
	private static final Image icon = CanvasUtil.loadImage("/fb_icon.png");

	/**
	 * Delegates to the private overload; the char marker exists only to give that overload a
	 * distinct signature.
	 */
	public DialogBackground(final Viewport vp, final byte text) {
		this(vp, '\0');
	}

	// smaller frame variant
	private DialogBackground(final Viewport vp, final char marker) {
		super(vp);
		
		addContent(FRAME_WIDTH, 105, -40, true);
	}

	public DialogBackground(final Viewport vp) {
		this(vp, FRAME_WIDTH, FRAME_HEIGHT, ICON_OFFSET_Y, true);
	}

	public DialogBackground(final Viewport vp, final int width, final int height, final int offset, final boolean hasIcon) {
		super(vp);
		
		addContent(width, height, offset, hasIcon);
	}

	private void addContent(final int width, final int height, final int offset, final boolean hasIcon) {
		final ImageGridView background = new ImageGridView(owner, ResourceRegistry.find("DialogFrame"));
		background.setScroll(width, height);
		addChild(background);

		if (hasIcon) {
			final AnimatedSprite sprite = new AnimatedSprite(owner, icon);
			addChild(sprite);
			sprite.setDepth(20);
			// The icon is placed 111 pixels left and offset pixels vertically; both are multiplied
			// by 256 because margins take pixel values scaled by 256.
			sprite.setMargins(-111 * 256, offset * 256);
		}
	}	
}
