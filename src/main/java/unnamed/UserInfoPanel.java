/*
 * Builds the header row of a photo view. A 50-pixel thumbnail sits on the left, with three stacked
 * lines beside it: the caption in the title font, the position line from localized strings 4 and
 * 3, and the photo's relative time. The height is the larger of the stacked text plus padding and
 * the thumbnail plus padding. Children are placed relative to the panel's centre.
 */
package unnamed;

final class UserInfoPanel extends BaseWidget implements IntCallback
{
	private int height;
	private int padding = 4;
	private int margin = 4;
	
	private AlbumPhotoView photo;

	public UserInfoPanel(Viewport viewport, Photo shownPhoto,
			String caption, int position, int photoCount) {
	
		super(viewport);
		photo = new AlbumPhotoView(owner, shownPhoto, 1, null, false, 50, 50);
		photo.setAlignment(20);
		addChild(photo);
		
		final int PICTURE_WIDTH = 50;
		
		// Left edge measured from the centre: width 240 gives 8 - 120 = -112.
		int sideTextRight = (margin << 1) - owner.width / 2;
		
		// Example: width 240 leaves 240 - 8 - 50 - 7 - 8 = 167 pixels for each line.
		int textWidth = owner.width - (margin << 1) - PICTURE_WIDTH - 7 - (margin << 1);
		
		
		ScrollingText fullText = new ScrollingText(owner, caption, Fonts.title, Fonts.title, 0);
		fullText.setAnchor(20);
		fullText.setClipWidth(textWidth);
		addChild(fullText);
		
		String positionText = Language.getString(4) + " " + position + " " + Language.getString(3) + " " + photoCount;
		ScrollingText albumText = new ScrollingText(owner, positionText, Fonts.text, Fonts.text, 0);
		albumText.setAnchor(20);
		albumText.setClipWidth(textWidth);
		addChild(albumText);
		
		long serverTime = SessionHandler.getInstance().getServerTime();
		String time = TimeFormatter.format(shownPhoto.getTimestamp(), serverTime);
		
		ScrollingText timeText = new ScrollingText(owner, time, Fonts.text, Fonts.text, 0);
		timeText.setAnchor(20);
		timeText.setClipWidth(textWidth);
		addChild(timeText);
		
		
		// Example: line heights 20, 16 and 16 give 12 + 20 = 32, then 52, then 72, kept because it
		// exceeds 50 + 4.
		height = 12 + fullText.getNodeHeight();
		height += albumText.getNodeHeight() + padding;
		height += timeText.getNodeHeight() + padding;
		height = Math.max(height, photo.getNodeHeight() + padding);
		
		// Positions are given in 24.8 fixed point
		int photoY = (padding << 1) - height / 2;
		photo.setPosition(sideTextRight << 8, photoY << 8);
		fullText.setPosition(sideTextRight + (margin << 1) + photo.getNodeWidth() << 8, photoY << 8);
		albumText.setPosition(sideTextRight + (margin << 1) + photo.getNodeWidth() << 8, photoY + fullText.getNodeHeight() + padding << 8);
		// The third line sits below both earlier lines plus two padding gaps.
		timeText.setPosition(sideTextRight + (margin << 1) + photo.getNodeWidth() << 8, photoY + fullText.getNodeHeight() + albumText.getNodeHeight() + (padding << 1) << 8);

		setFocusable(SoftKeyBar.getInstance(), "");
		setSize(owner.width, height);
	}
	
	public final boolean isClickable() {
		return true;
	}
	
	/**
	 * Returns the height computed in the constructor rather than a measured one.
	 */
	public final int getNodeHeight() { return height; }

	@Override
	public final boolean handleKey(KeyState state) {
		return false;
	}

	public final void onChanged(int state) {
		photo.setState(state);
	}

}
