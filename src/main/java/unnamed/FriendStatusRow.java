/*
 * Builds one focusable row for a friend: a 32 by 32 picture (the friend's square picture, or a
 * silhouette), a one-line bold name, and a one-line status followed by the time since it was set,
 * measured against the server time passed in. Selecting the row opens the friend's page through
 * PageController, and highlighting changes how the status line scrolls.
 */
package unnamed;

/**
 * A friend's row in the status list: picture, name, and the friend's latest
 * status with how long ago it was set. Select opens the friend's page.
 */
final class FriendStatusRow extends StatefulItem {
	private String uid;
	private ScrollingText titleLabel;
	private ScrollingText bodyLabel;
	private PhotoWidget iconImage;

	FriendStatusRow(Viewport viewport, FacebookUser user, long serverTime, boolean enabled) {
		super(viewport, enabled);
		this.setSize(this.owner.width, 40);
		this.setSoftKey(SoftKeyBar.getDefault(), Language.getString(132));
		this.uid = user.getUid();
		String imageUrl = user.getPicSquare();
		// A null or empty picture URL falls back to the silhouette, so the row always has an icon
		// child for onStateChanged to notify.
		if(imageUrl != null && !imageUrl.equals("")) {
			this.iconImage = new PhotoWidget(this.owner, imageUrl, 0, null, false, 32, 32);
		} else {
			this.iconImage = new PhotoWidget(this.owner, Icons.getSilhouetteImage(32, 32));
		}

		this.iconImage.setAlignment(3);
		this.iconImage.setMargins(-23808, 0);
		this.addChild(this.iconImage);
		this.setVisible(false);

		// The name is wrapped in bold tags, each introduced by an escape character, for the
		// label's inline markup.
		String heading = "\u001b<b>" + user.getName(true) + '\u001b' + "</b>";
		this.titleLabel = new ScrollingText(this.owner, heading, Fonts.text, Fonts.text, 0);
		this.titleLabel.setAnchor(6);
		this.titleLabel.setWrapOptions(true, true);
		this.titleLabel.setWidth(170);
		this.titleLabel.setScrollMode(1);
		this.titleLabel.setMaxLines(1);
		this.titleLabel.setMargins(-16640, -2048);
		this.titleLabel.setTextColor(5329233);
		this.addChild(this.titleLabel);

		String status = "";
		// Without a status source the status line stays empty; with one, the age text follows the
		// message inside grey font markup.
		if(user.source != null) {
			status = user.source.getMessage() + " \u001b<font color=\"#939393\">" + TimeFormatter.format(user.source.getTimestamp(), serverTime) + '\u001b' + "</font>";
		}

		this.bodyLabel = new ScrollingText(this.owner, status, Fonts.text, Fonts.text, 0);
		this.bodyLabel.setAnchor(20);
		this.bodyLabel.setWrapOptions(true, true);
		this.bodyLabel.setWidth(170);
		this.bodyLabel.setScrollMode(1);
		this.bodyLabel.setMaxLines(1);
		this.bodyLabel.setMargins(-16640, 256);
		this.bodyLabel.setLineHeight(this.bodyLabel.getFont().getHeight());
		this.bodyLabel.setInitialDelay(2500L);
		this.bodyLabel.setIdleDelay(2500L);
		this.bodyLabel.setDefaultSpeed();
		this.bodyLabel.setTextColor(0);
		this.addChild(this.bodyLabel);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final boolean handleKey(KeyState keys) {
		if(keys.isActive(16)) {
			PageController.getInstance().openSecondaryPage(this.uid, false);
		}

		return false;
	}

	public final void onStateChanged(int state) {
		this.iconImage.onChanged(state);
		// The picture hears of every state change, but only state 2 makes both text labels drop
		// their cached images so they are drawn anew.
		if(state == 2) {
			this.titleLabel.invalidateImage();
			this.bodyLabel.invalidateImage();
		}
	}

	public final void setHighlighted(boolean highlighted) {
		// The status label's scroll mode is switched before the base class updates the highlight.
		this.bodyLabel.setScrollMode(highlighted ? 3 : 1);
		super.setHighlighted(highlighted);
	}
}
