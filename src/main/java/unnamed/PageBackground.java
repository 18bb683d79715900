/*
 * Builds a page backdrop. A top image is placed at the left edge and a second copy at the right
 * edge, and a bottom grid image spans the width at the bottom. A white translucent rectangle fills
 * the space between the two images.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PageBackground extends Group {

	private static final Image topImage = CanvasUtil.loadImage("/page_bg_top.png");

    public PageBackground(final Viewport vp) {
        super(vp);
        
        AnimatedSprite sprite = new AnimatedSprite(owner, topImage);
		addChild(sprite);
		sprite.setDepth(20);
		sprite.setMargins(0, 0);
     
		sprite = new AnimatedSprite(owner, topImage);
		// mirrored copy for the right edge
		sprite.frameIndex = 2;
		sprite.owner.invalidate();
		addChild(sprite);
		sprite.setDepth(24);
		// Anchored at the right edge, because the margin equals the viewport width scaled by 256.
		sprite.setMargins(owner.width << 8, 0);
		
		final ImageGridView imageView = new ImageGridView(owner, ResourceRegistry.find("ContentBackgroundBottom"));
		imageView.setScroll(owner.width, imageView.getRowCount());
		addChild(imageView);
		imageView.setDepth(20);
		// Placed so its bottom meets the viewport's bottom edge.
		imageView.setMargins(0, (owner.height - imageView.getNodeHeight()) << 8);
		
		// The fill height is the viewport height minus both images: for height 320, a 40-pixel top
		// and a 30-pixel bottom give 250, starting at y = 40.
		final TranslucentRect rect = new TranslucentRect(owner, 16777215, owner.width, owner.height - (topImage.getHeight() + imageView.getNodeHeight()));
		addChild(rect);
		rect.setDepth(20);
		rect.setMargins(0, topImage.getHeight() << 8);
    }
}
