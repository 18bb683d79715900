/*
 * Builds a full-width title bar from the FullscreenTitleBar skin: a background, a white overlay
 * that starts fully transparent, a 32×32 photo that starts as a silhouette, a name line, a status
 * line and a hidden menu arrow, all added to this group. refresh runs once from the constructor.
 * It fills the name, status and photo from the friend store or, for the signed-in user, from the
 * session. setSelectable and onKey manage the selectable and focused flags, and a pulse runs on
 * the scheduler only while both are set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The title bar of a tabbed page: the photo, name and status of the profile
 * the page belongs to, and an arrow when the options menu has something to
 * offer.
 */
public final class ProfileBar extends Group
{
	private static final Image menuImage = CanvasUtil.loadImage("/menu_arrow.png");

	private String userId;
	private TaskScheduler scheduler;
	private Resource style;
	private ImageGridView background;
	private TranslucentRect highlight;
	private AnimatedSprite photo;
	private ScrollingText nameLabel;
	ScrollingText statusLabel;
	private AnimatedSprite menuIcon;
	private String photoUrl;
	private SliceRenderer pulse;
	private boolean selectable;
	// The bar has the keys
	private boolean focused;

	public ProfileBar(Viewport owner, TaskScheduler scheduler, String userId)
	{
		super(owner);
		this.userId = userId;
		this.scheduler = scheduler;
		this.style = ResourceRegistry.find("FullscreenTitleBar");

		// The height is at least 40, so with a skin row of 30 the bar is 40 high and the two text
		// lines sit at y 12 and 28. Margins are 24.8 fixed point, hence the shifts by 8.
		int height = getNodeHeight();
		background = new ImageGridView(owner, style);
		background.setAlignment(20);
		background.setScroll(owner.width, height);
		background.setMargins(0, 0);
		addChild(background);

		highlight = new TranslucentRect(owner, 0xFFFFFF, owner.width, height);
		highlight.setAnchor(20);
		highlight.setMargins(0, 0);
		highlight.setAlpha(0);
		addChild(highlight);

		photo = new AnimatedSprite(owner, Icons.getSilhouetteImage(32, 32));
		photo.setMargins(22 << 8, (height / 2) << 8);
		addChild(photo);

		nameLabel = new ScrollingText(owner, "", Fonts.title, Fonts.text, 0xFFFFFF);
		nameLabel.setAnchor(6);
		nameLabel.setScrollMode(2);
		nameLabel.setClipWidth(owner.width - 70);
		nameLabel.setClipHeight(1);
		nameLabel.setMargins(44 << 8, (height / 2 - 8) << 8);
		addChild(nameLabel);

		statusLabel = new ScrollingText(owner, "", Fonts.text, Fonts.text, 0xFFFFFF);
		statusLabel.setAnchor(6);
		statusLabel.setScrollMode(2);
		statusLabel.setClipWidth(owner.width - 70);
		statusLabel.setClipHeight(1);
		statusLabel.setMargins(44 << 8, (height / 2 + 8) << 8);
		addChild(statusLabel);

		menuIcon = new AnimatedSprite(owner, menuImage);
		menuIcon.setMargins((owner.width - 12) << 8, (height / 2) << 8);
		menuIcon.setVisible(false);
		addChild(menuIcon);

		refresh();
	}

	public final void setPosition(int x, int y, int layer)
	{
		setPosition3D(x, y, layer);
	}

	public final int getNodeHeight()
	{
		// Without the skin the height is 0. Otherwise it is never below 40.
		if(style == null)
			return 0;
		return Math.max(style.metrics.fixedFirst, 40);
	}

	// The height of the bar (the content below moves when it changes)
	public final int getSelectedIndex()
	{
		return getNodeHeight();
	}

	// Reads the name and photo of the profile again
	public final void refresh()
	{
		FriendStore store = SessionHandler.getInstance().getHelper();
		// The friend store is checked first. With no entry there, the session's own user is used
		// when its uid equals userId. An ApiException from that lookup is ignored, and when no
		// user is found the labels and photo keep what they had.
		FacebookUser user = (store != null) ? store.get(userId, false) : null;
		if(user == null)
		{
			try
			{
				FacebookUser self = SessionHandler.getInstance().getSessionInfo();
				if(self != null && self.getUid().equals(userId))
					user = self;
			}
			catch(ApiException e)
			{
			}
		}
		if(user == null)
			return;
		nameLabel.setText(user.getName(true));
		statusLabel.setText(getStatus(user));
		String url = user.getPicSquare();
		// The photo loads only for a new, non-empty URL. It is recorded before the load starts, so
		// a later refresh with the same URL starts no second load.
		if(url != null && url.length() > 0 && !url.equals(photoUrl) && ImageCache.getInstance() != null)
		{
			photoUrl = url;
			ImageCache.getInstance().loadSized(photo, url, null, 32, 32, false, true);
		}
	}

	// The user's own status is the latest status post the session read
	// (FqlStreamLoader); a friend's comes with the friend's entry
	private String getStatus(FacebookUser user)
	{
		String status = null;
		try
		{
			if(user.getUid().equals(SessionHandler.getInstance().getUserId()))
			{
				FeedPost post = SessionHandler.getInstance().getConnectedInfo();
				status = (post != null) ? (String)post.values.get("text") : null;
			}
			else if(user.source != null)
				status = user.source.getMessage();
		}
		catch(ApiException e)
		{
		}
		// Never null: an unknown status or an ApiException gives an empty string.
		return (status != null) ? status : "";
	}

	public final void setMenuVisible(boolean visible)
	{
		menuIcon.setVisible(visible);
	}

	public final void setActive(boolean active)
	{
		setSelectable(active);
	}

	public final void setSelectable(boolean selectable)
	{
		// Clearing selectable also clears focus. A pulse is made once while both flags hold. In
		// every other case any pulse is released and the overlay is set transparent.
		this.selectable = selectable;
		if(!selectable)
			focused = false;
		if(selectable && focused)
		{
			if(pulse == null)
			{
				pulse = new SliceRenderer(this, owner);
				pulse.rate = 8;
				pulse.setAllValues(-255);
				pulse.target[0] = 255;
				scheduler.schedule(pulse, this);
			}
		}
		else
		{
			if(pulse != null)
			{
				pulse.visible = true;
				pulse.enabled = true;
				pulse = null;
			}
			highlight.setAlpha(0);
		}
	}

	public final boolean isActive()
	{
		return focused;
	}

	public final void onKey(KeyState keys)
	{
		// Either of the two key bits gives up focus. Both bits are marked released, then
		// setSelectable with the unchanged flag releases the pulse and clears the overlay.
		if(keys.isActive(8) || keys.isActive(8388608))
		{
			keys.addReleased(8);
			keys.addReleased(8388608);
			keys.tick();
			focused = false;
			setSelectable(selectable);
		}
	}

	// The highlight of the bar, stepped by its pulse
	static ProfileBar getHighlightBar(ProfileBar bar)
	{
		return bar;
	}

	// Sets the opacity (0-255) of the highlight
	public final void setOffset(int alpha)
	{
		// The overlay gets a quarter of the value, so 255 becomes 63.
		highlight.setAlpha(alpha / 4);
	}
}
