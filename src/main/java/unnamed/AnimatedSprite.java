package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Sprite {

	protected Image[] frames;
	/* the animator drawer */
	protected Renderable animator;
	/* drawRegion transform; 0 draws the frame unchanged */
	public int frameIndex = 0;
	/*
	 * flag to determine whether we should render the animator rather than the
	 * frames
	 */
	protected boolean useAnimator = true;

	public AnimatedSprite(Viewport owner) {
		super(owner);
	}

	/**
	 * Creates a new instance of AnimatedSprite showing a single image
	 */
	public AnimatedSprite(Viewport owner, Image sheet) {
		super(owner);
		setImage(sheet);
	}

	public AnimatedSprite(Viewport owner, Image sheet, int frameW, int frameH) {
		super(owner);
		// Integer division drops partial tiles at the right and bottom edges, e.g. a 100x40 sheet
		// cut into 32x20 frames gives 3 * 2 = 6 frames.
		Image[] frames = new Image[(sheet.getWidth() / frameW) * (sheet.getHeight() / frameH)];
		int x = 0;
		int y = 0;

		for (int i = 0; i < frames.length; i++) {
			if (x > sheet.getWidth() - frameW) {
				return;
			}

			frames[i] = Image.createImage(sheet, x, y, frameW, frameH, 0 /*
																		 * Sprite.
																		 * TRANS_NONE
																		 */);
			// Wraps to the next row once a further tile would not fit, so with width 100 and
			// frameW 32 the row takes x = 0, 32, 64.
			if (x + frameW > sheet.getWidth() - frameW) {
				x = 0;
				y += frameH;
			} else {
				x += frameW;
			}
		}
		setFrames(frames);
	}

	public void setImage(Image sheet) {
		// A null sheet clears the frames and sets the frame count to 0, so the getters return null
		// or 0.
		if (sheet == null) {
			frames = null;
			setFrameCount(0);
		} else {
			setFrames(new Image[] { sheet });
		}
		owner.markDirty();
	}

	private void setFrames(Image[] frames) {
		this.frames = frames;
		setFrameCount(this.frames.length);
		owner.markDirty();
	}

	public final Image getCurrentFrame() {
		return frames != null ? frames[currentFrame()] : null;
	}

	public final Image getImage() {
		return getCurrentFrame();
	}

	// Whether the sprite is within the screen (PhotoWidget shows its loaded image then)
	public final boolean hasPendingVisual() {
		return isOnScreen();
	}

	public int getNodeWidth() {
		// An enabled animator takes precedence over the frames for size, and with neither the size
		// is 0.
		if (useAnimator && animator != null) {
			return animator.getWidth();
		}
		return frames != null ? frames[currentFrame()].getWidth() : 0;
	}

	public int getNodeHeight() {
		if (useAnimator && animator != null) {
			return animator.getHeight();
		}
		return frames != null ? frames[currentFrame()].getHeight() : 0;
	}

	/**
	 * Get the animator drawer
	 */
	public final Renderable getAnimator() {
		return animator;
	}

	/**
	 * Set the animator drawer
	 */
	public final void setAnimator(Renderable animator) {
		this.animator = animator;
		owner.markDirty();
	}

	public final void setSource(Renderable animator) {
		setAnimator(animator);
	}

	/**
	 * Set whether we should use the animator instead of the static frames
	 */
	public final void setUseAnimator(boolean useAnim) {
		this.useAnimator = useAnim;
		owner.markDirty();
	}

	public void paint(Graphics g) {
		if (frames == null && animator == null) {
			return;
		}

		if (!isOnScreen()) {
			return;
		}
		int left = screenX;
		int top = screenY;

		if (useAnimator && animator != null) {
			animator.paint(g, left, top);
		} else {
			int currentFrame = currentFrame();
			// A negative current frame draws nothing.
			if (currentFrame >= 0) {
				Image frame = frames[currentFrame];

				// Transform 0 uses plain drawImage, and any other value draws the whole frame
				// through drawRegion with that transform.
				if (frameIndex == 0) {
					g.drawImage(frame, left, top, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawRegion(frame, 0, 0,
							frame.getWidth(), frame.getHeight(),
							frameIndex, left, top, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}
}
