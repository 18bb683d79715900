/*
 * Lays out one inbox message row. On the left is the sender's avatar. Beside it are a title
 * reading "name - lastParticipant" with the name highlighted, a timestamp subtitle, and the
 * message body in a speech bubble capped at 94 pixels of text. The constructor measures each part,
 * adds the heights into the row height, and then places every child relative to the row's vertical
 * centre. While the row is selected, the body scrolls, and the centre key opens the sender's page,
 * but only if canOpen is set and the sender is not the signed-in user.
 */
package unnamed;

public final class InboxMessageRow extends StatefulItem {
	private int commentHeight;  // Height of the comment box
	private int subtitleHeight; // Height of the subtitle line
	private int titleHeight;    // Height of the author name line
	private int contentWidth;
	private int height;

	private PhotoWidget   avatar;
	private ScrollingText commentLabel;
	private ScrollingText subtitleLabel;
	private ScrollingText titleLabel;
	
	private Group   contentGroup;

	private String authorId; // ID of the author who wrote the comment.
	private String commentText;

	private boolean canOpen;
	public InboxMessageRow(Viewport viewport, 
			InboxMessage item, 
			String messageTimestamp,
			String lastParticipant, 
			boolean loadNow,
			boolean canOpen) {
		
		super(viewport, loadNow);
		this.canOpen=canOpen;
		// authorId stays non-null only when the sender differs from the current user and that
		// user's id could be read; null disables the profile link.
		authorId = item.sender.getUid();
		
		// get your own user id so the avatar view doesn't redirect you to your own Person view
		String facebookId = null;
		// If the lookup fails, facebookId stays null, which also clears authorId below.
		try { facebookId = SessionHandler.getInstance().getUserId(); } 
		catch (ApiException exception) { exception.printStackTrace(); }

		// avatar view doesn't redirect you to the Person view if the id isn't present
		authorId = (authorId.equals(facebookId) || facebookId == null) ? null : authorId;

		final String name = item.sender.getName(true);
		final String avatarUrl = item.sender.getPicSquare();
		commentText = item.getBody();
		
		// init. author avatar
		if (avatarUrl == null || avatarUrl.equals("")) {
			avatar = new PhotoWidget(owner, Icons.getSilhouetteImage(36, 36));
		} else {
			avatar = new PhotoWidget(owner, avatarUrl, 0, null, loadNow, 36, 36);
		}
		
		// A provisional horizontal margin of 8 pixels past the viewport's left edge; the vertical
		// part is set during layout below.
		avatar.setMargins(8 + ((Viewport) owner).minX <<8, 0);
		addChild(avatar);
		
		// init. author name
		contentWidth = owner.width - 52 - 7 - 8;

		// Only the sender's name is coloured within the combined title string.
		final String formattedName = CanvasUtil.highlightMatches(name + " - " + lastParticipant, new String[]{name}, "#515151");

		titleLabel = new ScrollingText(owner, formattedName, Fonts.title, Fonts.text, 0);
		titleLabel.setWrapOptions(true, true);
		titleLabel.setClipWidth(contentWidth);
		titleLabel.setClipHeight(-1);
		
		// Measured after wrapping and clip width are set, so the height reflects the wrapped
		// title.
		titleHeight = titleLabel.getNodeHeight();
		addChild(titleLabel);
		
		// init. subtitle text
		subtitleLabel = new ScrollingText(owner, messageTimestamp, Fonts.detail, Fonts.title, 10066329);
		subtitleLabel.setClipWidth(contentWidth);
		subtitleLabel.setClipHeight(1);
		subtitleLabel.setScrollMode(1);
		
		subtitleHeight = subtitleLabel.getNodeHeight();
		addChild(subtitleLabel);
		
		// init. comment box
		final ImageGridView messageBackground = new ImageGridView(owner, ResourceRegistry.find("CommentBubble"));
		messageBackground.setDepth(20);
		
		// The width is recomputed for the bubble text, which is narrower than the title column.
		contentWidth = owner.width - 7 - 24 - 14;
		commentLabel = new ScrollingText(owner, commentText, Fonts.title, Fonts.text, 10066329);
		commentLabel.setClipWidth(contentWidth);
		commentLabel.setClipHeight(-1);
		commentLabel.setScrollMode(1);
		commentLabel.setDepth(20);
		commentLabel.setScrollLimit(94);
		commentLabel.setInitialDelay(2500L);
		commentLabel.setIdleDelay(2500L);
		commentLabel.setDefaultSpeed();
		
		// resize comment box
		commentHeight = commentLabel.getScrollExtent();
		// Clamped to 94, the same limit passed to setScrollLimit; longer bodies scroll inside that
		// height.
		commentHeight = commentHeight > 94 ? 94 : commentHeight;
		
		// The bubble adds 22 pixels to the text width and 17 to its height: 13 above the text and
		// 4 below.
		messageBackground.setScroll(contentWidth + 8 + 14, commentHeight + 13 + 4);
		commentLabel.setMargins(11 << 8, 13 << 8);
		
		contentGroup = new Group(owner);
		contentGroup.addChild(messageBackground);
		contentGroup.addChild(commentLabel);
		
		// Re-measured on the whole group and capped at 94 + 17 = 111, so a long body never makes
		// the row taller than a full bubble.
		commentHeight = contentGroup.getNodeHeight();
		commentHeight = (commentHeight - 17) > 94 ? 94 + 17 : commentHeight;

		addChild(contentGroup);

		// init. item height
		height = 6 + 6 + titleHeight;

		// subtitle
		if (subtitleHeight != 0) {
			// Example: title 20, subtitle 12 and bubble 111 give 12 + 20 + 16 + 115 = 163.
			height += 4 + subtitleHeight;
		}
		
		// content
		if (commentHeight != 0) {
			height += (4 + commentHeight);
		}
		
		// layout the elements
		int offsetX = ((Viewport) owner).minX + 32 + 10 + 10;
		// Centres the content vertically: for height 163, offsetY = -81 + 6 = -75, because integer
		// division truncates toward zero.
		int offsetY = -height / 2 + 6;

		// avatar
		if (avatar != null) {
			avatar.setAlignment(20);
			// Keeps the horizontal margin set earlier and places the avatar 4 pixels below the top
			// of the content.
			avatar.setMargins(((LayoutNode) avatar).marginX, (offsetY + 4) << 8);
		}
		
		// Text starts one pixel below the avatar's reference line.
		offsetY++;

		// title
		if (titleLabel != null) {
			titleLabel.setDepth(20);
			titleLabel.setMargins(offsetX << 8, offsetY << 8);
		}

		// subtitle
		if (subtitleLabel != null) {
			int yOffset = 0;
			
			// The subtitle sits below the title plus a 4-pixel gap; an empty title adds no gap.
			if(titleHeight != 0) { yOffset += 4 + titleHeight; }
			
			subtitleLabel.setDepth(20);
			subtitleLabel.setMargins(offsetX << 8, (offsetY + yOffset) << 8);
		}
		
		// content
		if(contentGroup != null) {
			int yOffset = 0;

			if(titleHeight != 0)   { yOffset += (4 + titleHeight); }
			if(subtitleHeight != 0) { yOffset += (4 + subtitleHeight); }

			// The bubble shares the avatar's x margin, so it spans under the avatar column, 4
			// pixels below the text lines.
			contentGroup.setMargins(((LayoutNode) avatar).marginX, (offsetY + yOffset + 4) << 8);
		}
		
		// Set size + initial scrolling state
		setSize(owner.width, height);
		
		// Sets the initial state: 0 when images load now, otherwise 1.
		this.onChanged(loadNow ? 0 : 1);
	}

	public final Group getLeftItem(){ return null; }
	/**
	 * The row itself is the right item, and there is no left item.
	 */
	public final Group getRightItem(){ return this; }

	public final int getNodeHeight() { return height; }
	public final int getWidth() { return owner.width; }

	public final boolean handleKey(final KeyState key) {
		// Key 16 is the profile link; the key is consumed only when a page can be opened.
		if(key.isActive(16)) { // profile link
			if((authorId != null)&&(canOpen)) {
				 PageController.getInstance().openSecondaryPage(authorId, false);
				 
				 return true;
			}
		}
		
		return false;
	}

	public final boolean isSelectable() { return true; }

	public final void setSelected(final boolean state) {
		if (state){
			commentLabel.setScrollMode(3);
			SoftKeyBar.getInstance().setLeftText("");
			// The centre key label appears under the same condition that handleKey checks before
			// opening the page.
			SoftKeyBar.getInstance().setCenterText(authorId != null && canOpen?Language.getString(132):"");
		} else {
			commentLabel.setScrollMode(1);
			// Leaving selection restores the non-scrolling mode and resets the label to the full
			// original body.
			commentLabel.setText(commentText);
		}
	}

	public final void onStateChanged(final int state) {
		if (avatar != null) {
			// State changes are passed on only to the avatar.
			avatar.onChanged(state);
		}
	}
}
