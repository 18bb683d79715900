/*
 * Builds a focusable row, as wide as its owner and 40 high, for one user record. It shows a 32x32
 * picture, or a silhouette when there is no picture URL, a bold name line and a one-line scrolling
 * status from the user's source message. When getPhone or getCell gives a non-empty value, a phone
 * icon is added, the name line narrows, and a key can open a dialog listing those numbers.
 */
package unnamed;

public final class FriendRow extends StatefulItem {
	private String title;
	private String name;
	private String imageUrl;
	private String linkUrl;
	private String shareUrl;
	private ScrollingText titleLabel;
	private ScrollingText bodyLabel;
	private PhotoWidget iconImage;
	private AnimatedSprite linksIcon;
	private boolean hasLinks;

	public FriendRow(Viewport viewport, FacebookUser info, boolean enabled) {
		super(viewport, enabled);
		this.setSize(this.owner.width, 40);
		this.setSoftKey(SoftKeyBar.getDefault(), Language.getString(132));
		// The uid, not the display name, is kept in title; handleKey passes it to
		// openSecondaryPage.
		this.title = info.getUid();
		this.name = info.getName(true);
		this.imageUrl = info.getPicSquare();
		if(this.imageUrl != null && !this.imageUrl.equals("")) {
			this.iconImage = new PhotoWidget(this.owner, this.imageUrl, 0, null, false, 32, 32);
		} else {
			// Without a picture URL the field takes the 32x32 silhouette path and the widget is
			// built from the silhouette image directly.
			this.imageUrl = Icons.getSilhouettePath(32, 32);
			this.iconImage = new PhotoWidget(this.owner, Icons.getSilhouetteImage(32, 32));
		}

		this.iconImage.setAlignment(3);
		// -23808 is -93 × 256, matching the << 8 scaling IdleFeedScreen applies to margins; later
		// values follow suit, e.g. 24832 is 97 and -2048 is -8.
		this.iconImage.setMargins(-23808, 0);
		this.addChild(this.iconImage);
		this.setVisible(false);
		this.linkUrl = info.getPhone();
		this.shareUrl = info.getCell();
		this.hasLinks = false;
		// hasLinks is true when either number is non-empty, since compareTo("") != 0 holds for any
		// non-empty string.
		if(this.linkUrl != null && this.linkUrl.compareTo("") != 0) {
			this.hasLinks = true;
		} else if(this.shareUrl != null && this.shareUrl.compareTo("") != 0) {
			this.hasLinks = true;
		}

		if(this.hasLinks) {
			this.linksIcon = new AnimatedSprite(this.owner, Icons.phoneIcon);
			this.linksIcon.setMargins(24832, -2048);
			this.addChild(this.linksIcon);
		}

		String heading = "\u001b<b>" + info.getName(true) + '\u001b' + "</b>";
		this.titleLabel = new ScrollingText(this.owner, heading, Fonts.text, Fonts.text, 0);
		this.titleLabel.setAnchor(6);
		this.titleLabel.setWrapOptions(true, true);
		// The title is 15 narrower (155 against 170) when the phone icon sits beside it; the body
		// stays at 170.
		this.titleLabel.setWidth(this.hasLinks?155:170);
		this.titleLabel.setScrollMode(1);
		this.titleLabel.setMaxLines(1);
		this.titleLabel.setMargins(-16640, -2048);
		this.titleLabel.setTextColor(5329233);
		this.addChild(this.titleLabel);
		String status = "";
		if(info.source != null) {
			status = info.source.getMessage();
		}

		this.bodyLabel = new ScrollingText(this.owner, status, Fonts.text, Fonts.text, 0);
		this.bodyLabel.setAnchor(20);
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

	/**
	 * Key bit 16 opens the user's page by uid; bit 1073741824 (1 << 30) opens the number dialog
	 * only when the row has a number. Returns false in every case.
	 */
	public final boolean handleKey(KeyState keys) {
		if(keys.isActive(16)) {
			PageController.getInstance().openSecondaryPage(this.title, false);
		} else if(keys.isActive(1073741824) && this.hasLinks) {
			FriendRow item = this;
			PhoneNumbersDialog list = new PhoneNumbersDialog(this.owner, "\u001b<b>" + item.name + '\u001b' + "</b>", Language.getString(150), Language.getString(149), Language.getString(116));
			// Only non-empty numbers are listed, and hasLinks needs at least one, so the dialog
			// holds one or two entries.
			if(item.linkUrl != null && item.linkUrl.compareTo("") != 0) {
				list.addItem(Language.getString(17), item.linkUrl);
			}

			if(item.shareUrl != null && item.shareUrl.compareTo("") != 0) {
				list.addItem(Language.getString(18), item.shareUrl);
			}

			list.setMode(1);
			list.show();
		}

		return false;
	}

	/**
	 * Every state is passed to the icon; state 2 also makes both labels rebuild their cached
	 * images.
	 */
	public final void onStateChanged(int state) {
		if(this.iconImage != null) {
			this.iconImage.onChanged(state);
		}

		if(state == 2) {
			if(this.titleLabel != null) {
				this.titleLabel.invalidateImage();
			}

			if(this.bodyLabel != null) {
				this.bodyLabel.invalidateImage();
			}
		}

	}

	/**
	 * A highlighted row puts the status text in scroll mode 3, an unhighlighted one back in mode 1
	 * as the constructor set; the title is left alone.
	 */
	public final void setHighlighted(boolean highlighted) {
		if(highlighted) {
			this.bodyLabel.setScrollMode(3);
		} else {
			this.bodyLabel.setScrollMode(1);
		}

		super.setHighlighted(highlighted);
	}
}
