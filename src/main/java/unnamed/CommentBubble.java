/*
 * Builds one comment row and works out its height. setup reads fields the caller filled beforehand
 * (side, photoUrls, replies, replyCount, link, profileId, type, target). It then adds a bubble
 * background, an avatar, the wrapped message, an optional time label, up to two photo thumbnails
 * and an optional likes footer, summing their heights into bubbleHeight. layoutContent later
 * repositions those children around a given height. handleKey and setFocused walk the same
 * priority of select actions, so the soft-key label matches what pressing select does.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CommentBubble extends Toggleable implements IntCallback {

	/**
	 * Type 4 with a non-null target makes select open the target album form instead of any link or
	 * profile.
	 */
	public int type;
	
	/**
	 * Must be set before setup: 0 picks the left bubble image anchored near maxX, any other value
	 * the right image anchored near minX.
	 */
	int side = 0;
	
	String userName;
	String text;
	/**
	 * Capped at 63 pixels to match the scroll limit, and raised to at least 36 when replies is
	 * non-null; layoutContent stacks the time, photos and footer below it.
	 */
	int textHeight;
	private int timeHeight;
	
	private int photosHeight;
	private int bubbleHeight;

	PhotoWidget avatar;
	private ImageGridView bubble;
	ScrollingText mainText;
	ScrollingText timeLabel;
	private Group footerPanel;
	private ItemPanel photoStrip;
	
	/**
	 * LikeEntry objects; a non-null vector reserves room for the like icon, and a non-empty one
	 * builds the footer.
	 */
	public Vector replies;
	/**
	 * The count shown in the footer's parentheses; setup only ever raises it to replies.size(), so
	 * a larger total stays as given.
	 */
	public int replyCount;
		
	int textWidth;
	
	String profileId;
	String link;
	/**
	 * A value above 0 together with type 4 opens the album form at that item; -1 means no item.
	 */
	public int linkId = -1;
	
	String avatarUrl;
	/**
	 * Only the first two entries become thumbnails.
	 */
	String[] photoUrls;
	
	public Album target;
	
	private int footerHeight;
	
	private boolean clickable = true ;
		
	public CommentBubble(Viewport parent, boolean focusable) {
		super(parent, focusable);
	}
	
	/**
	 * Positions set here are provisional; layoutContent moves the children once the row height is
	 * known. Because heights are summed as each child is built, the fields read below must be
	 * filled before the call.
	 */
	final void setup(String name, String authorPicture, String message, long date, long serverTime, boolean shouldFocus, int avatarX, Hashtable names) {
		userName = name;
		avatarUrl = authorPicture;
		
		// Prefix the comment message with the commenter's name
		if (!"".equals(userName))
		{	
			this.text = userName + ": " + message;
			
			// Highlight the commenter's name
			this.text = CanvasUtil.highlightMatches(this.text, new String[] { userName } , "#515151");
		}
		else
		{
			this.text = message;
		}
		
		// Layout Avatar...
		final int PICTURE_SIZE = 50;
		final int AVATAR_SIZE = 36;
		final int AVATAR_VGAP = 4;
		final int BUBBLE_PADDING_LEFT = 17 + 7;
		final int BUBBLE_PADDING_RIGHT = 15 + 10;
		
		// Example: owner.width 240 gives 240 - 50 - 24 - 25 = 141 pixels for the text.
		textWidth = owner.width - PICTURE_SIZE - BUBBLE_PADDING_LEFT - BUBBLE_PADDING_RIGHT;
		
		textHeight = 0; // This gets set properly below...
		timeHeight = 0;
		
		// Layout Background Image (positions are 24.8 fixed point)
		if (side == 0 ) {
			bubble = new ImageGridView(owner, ResourceRegistry.find("CommentBubbleLeft"));
			bubble.setAnchor(10);
			// Subtraction binds tighter than the shift, so with maxX 240 this is (240 - 15) << 8 =
			// 57600.
			bubble.setPosition(owner.maxX - 15 << 8, 0);
		} else {
			bubble = new ImageGridView(owner, ResourceRegistry.find("CommentBubbleRight"));
			bubble.setAnchor(6);
			bubble.setPosition(((Viewport)owner).minX + 7 << 8, 0);
		}
		addChild(bubble);
		
		if (avatarUrl != null && !avatarUrl.equals(""))
		{
			avatar = new PhotoWidget(owner, avatarUrl, 0, null, false, AVATAR_SIZE, AVATAR_SIZE);
		}
		else
		{
			// The silhouette path is kept in avatarUrl, so after setup the field is never null or
			// empty.
			avatarUrl = Icons.getSilhouettePath(AVATAR_SIZE, AVATAR_SIZE);
			avatar = new PhotoWidget(owner, Icons.getSilhouetteImage(AVATAR_SIZE, AVATAR_SIZE));
		}
		avatar.setPosition(avatarX << 8, avatar.marginY);
		addChild(avatar);
		
		// Time to build our layouts...
		
		// Layout Text
		mainText = new ScrollingText(owner, this.text, Fonts.text, Fonts.text, 0);
		mainText.setWrapOptions(true, true);
		mainText.setClipWidth(textWidth);
		mainText.setMaxLines(-1);
		mainText.setScrollMode(1);
		mainText.setScrollLimit(63);
		mainText.setInitialDelay(2500L);
		mainText.setIdleDelay(2500L);
		mainText.measure();
		textHeight = mainText.getTextHeight();
		// Longer messages scroll inside the 63-pixel window set by setScrollLimit rather than
		// growing the bubble.
		textHeight = textHeight > 63 ? 63 : textHeight;
		addChild(mainText);
		
		// Layout Time
		String timeStr = TimeFormatter.format(date, serverTime);
		
		if(timeStr != "") {
			timeLabel = new ScrollingText(owner, timeStr, Fonts.text, Fonts.text, 9671571);
			timeLabel.setClipWidth(textWidth);
			timeLabel.setAnchor(20);
			addChild(timeLabel);
			// timeHeight stays 0 when no label is built, which swaps the time gap for a single
			// AVATAR_VGAP below.
			timeHeight = timeLabel.getNodeHeight();
		}
		
		
		// Layout Photos
		
		int size = photoUrls == null ? 0 : photoUrls.length;
		// More than two URLs still yields a 50-pixel strip; the rest are ignored.
		if (size > 0)
		{
			photoStrip = new ItemPanel(owner, (byte) 0);
			for (int i=0; i < size;i++)
			{
				if (i < 2){ // At most two photos
					PhotoWidget photo = new PhotoWidget(owner, photoUrls[i], 0, photoStrip, false, 50, 50);
					photoStrip.add(photo);
				}
			}
			addChild(photoStrip);
			photosHeight = 50;
		}
		
		if (replies != null)
		{
			final int LIKE_WIDGET_HEIGHT = 36;
			// Guarantees room for the 36-pixel like icon even for a one-line comment.
			textHeight = textHeight > LIKE_WIDGET_HEIGHT ? textHeight : LIKE_WIDGET_HEIGHT;
		}
		
		// Example: textHeight 30 with a 14-pixel time and no photos gives 12 + 30 = 42, then 42 +
		// 14 + 4 = 60, max(60, 50) = 60, a background of 53 and a final 67 before any footer.
		bubbleHeight = AVATAR_VGAP * 3 + textHeight;
		
		if (timeHeight != 0)
		{
			bubbleHeight += timeHeight + AVATAR_VGAP;
		}
		
		else
		{
			bubbleHeight += AVATAR_VGAP;
		}
		
		if (photosHeight != 0)
		{
			bubbleHeight += photosHeight + AVATAR_VGAP;
		}
		
		// Grow the bubble if it's too short
		bubbleHeight = Math.max(bubbleHeight, PICTURE_SIZE);
		
		// Knowing the bubble height is crucial for later
		bubble.setScroll(textWidth + 30, bubbleHeight - 7);
		
		bubbleHeight += 7; // Add back the 7 pixels left out of the bubble background above
							
		// Layout Footer Panel
		if (replies != null && replyCount <= replies.size())
			replyCount = replies.size() ;

		// footerHeight is set only when replies holds entries; a value of 0 leaves the row without
		// a footer gap.
		buildFooter(replies, names, replyCount);
		
		if (footerHeight != 0)
			bubbleHeight += footerHeight + AVATAR_VGAP;
		setSize(owner.width, bubbleHeight);
		setState(shouldFocus ? 0 : 1);
	}
	
	/**
	 * Writes "(count)" followed by up to five liker names in vector order, then localized string
	 * 43, with the names highlighted. The current user or an empty uid is shown as localized
	 * string 198. Likers missing from names are skipped and don't count toward the five.
	 */
	private void buildFooter(Vector voters, Hashtable names, int replyCount) {
		
		if (voters != null && voters.size() > 0) {
			String likeText;
			
			final int FOOTER_VGAP = 4;
			final int BUBBLE_PADDING = 16;
			final int BUBBLE_HEIGHT_PADDING = 15;
			int nameCount = 5; // How many names are we going to add?
			Group compoundNode = new Group(owner);
			
			AnimatedSprite likeWidget = new AnimatedSprite(owner);
			likeWidget.setImage(Icons.likeIcon);
			likeWidget.setAnchor(20);
			
			String[] highlightNames = new String[0];
			StringBuffer likerNames  = new StringBuffer();
			if (names != null) {
				String ownUserId = "";
				// If the lookup fails, ownUserId stays empty, so only entries with an empty uid
				// are treated as the current user.
				try
				{
					ownUserId = SessionHandler.getInstance().getUserId();
				}
				catch (ApiException e)
				{
					e.printStackTrace();
				}
				
				// Sized to every voter; slots of skipped or unvisited voters stay null.
				highlightNames = new String[voters.size()];
				
				int count = 0; // We only want to show 'max' names.
				boolean found = false;
				for(int i = 0; i < voters.size() && count < nameCount; i++) {
					
					String likerId = ((LikeEntry)voters.elementAt(i)).getUid();
					if(likerId.equals(ownUserId) || likerId.equals("")) {
						likerId = Language.getString(198);
						highlightNames[i] = likerId;
						if(found) { // If we've already added one name, add an 'and'.
							likerNames.append(" " + Language.getString(6) + " " + likerId);	
						} else { // otherwise just add them.
							likerNames.append(" " + likerId);
						}
						found = true;
						count++;
					} else {
						FacebookUser fbUser = (FacebookUser)names.get(likerId);
						if(fbUser != null) {
							highlightNames[i] = fbUser.getName(true);
							if(found) { // If we've already added one name, add an 'and'.
								likerNames.append(" " + Language.getString(6) + " " + fbUser.getName(true));	
							} else { // otherwise just add them.
								likerNames.append(" " + fbUser.getName(true));
							}
							found = true;
							count++;
						}
					}
				}
			}
			
			// Finally
			String updateMessage = likerNames.toString();
			String voteString = "(" + replyCount + ") " + updateMessage;
			// True when no names were added: replyCount 3 gives "(3) ", so string 43 follows
			// without a second space.
			if(voteString.endsWith(" ")) {
				likeText = CanvasUtil.highlightMatches(voteString + Language.getString(43), 
						highlightNames, "#515151");
			} else {
				likeText = CanvasUtil.highlightMatches(voteString + " " + Language.getString(43), 
						highlightNames, "#515151");
			}
			
			ScrollingText likesText = new ScrollingText(owner, likeText, Fonts.text, Fonts.text, 9671571);
			likesText.setWrapOptions(true, true);
			// Leaves the icon width plus 37 pixels of padding out of the row width.
			likesText.setClipWidth(owner.width - likeWidget.getNodeWidth() - 30 - 7);
			likesText.setMaxLines(3);
			likesText.setScrollMode(2);
			likesText.setAnchor(20);
			
			// Icon sits 5 pixels in, at a quarter of its height plus 15 pixels down, both shifted
			// into 24.8.
			likeWidget.setPosition(5 << 8, likeWidget.getNodeHeight() / 4 + BUBBLE_HEIGHT_PADDING << 8);
			likesText.setPosition(likeWidget.marginX + (likeWidget.getNodeWidth() + FOOTER_VGAP << 8), 15 << 8);
			
			compoundNode.addChild(likeWidget);
			compoundNode.addChild(likesText);
			
			ImageGridView footerBG =  new ImageGridView(owner, ResourceRegistry.find("CommentBubble"));
			footerBG.setAnchor(20);
			
			footerPanel = new Group(owner);
			
			// The background is sized from the icon and text group: 23 pixels narrower than the
			// row and 19 pixels taller than the group.
			footerBG.setScroll(owner.width - 7 - BUBBLE_PADDING, compoundNode.getNodeHeight() + BUBBLE_HEIGHT_PADDING + FOOTER_VGAP);
			
			footerPanel.addChild(footerBG);
			footerPanel.addChild(compoundNode);
			
			// Read by setup right after this method returns to extend bubbleHeight.
			footerHeight = footerPanel.getNodeHeight();
			addChild(footerPanel);
		}
	}

	/**
	 * Removes only the first entry whose uid matches userId or is empty, and decrements
	 * replyCount. Returning straight away also stops the enumeration from walking a vector it has
	 * just changed.
	 */
	public final void removeReply(String userId ,boolean removeMine) {
		Enumeration e = replies.elements();
		while (e.hasMoreElements()) {
			LikeEntry voter = (LikeEntry) e.nextElement();
			if (voter.getUid().equals(userId) || voter.getUid().equals("")) {
				replies.removeElement(voter); 
				replyCount--;
				return;
			}
		}
	}

	// Handle the selection (enter) key press on the comment
	public final boolean handleKey(KeyState state) {

		// Only when the active flags equal 16 is the press handled here. Actions are then tried in
		// order: album form, page link, profile in browser when online, profile as secondary page,
		// then any other link. When the browser accepts a URL the app exits; any throwable is
		// swallowed, and the key still counts as handled.
		if (super.handleKey(state)) {
			return true;
		} 
		if (state.getActiveFlags() == 16) {
			boolean online = PageController.getInstance().isOnline();
			// Gather link options
			// 1. Update targets
			if (type == 4 && target != null && linkId > 0) {
				PageController.getInstance().openFormAt(target, linkId);
				return true;
			} else if (type == 4 && target != null) {
				PageController.getInstance().openForm(target, null, false, false);
				return true;
			}

			// 2. Facebook page links
			if (link != null && link.startsWith("http://www.facebook.com/pages")) {
				try {
					if (((AppMidlet) FbMIDlet.getInstance()).openUrl(link))
						((AppMidlet) FbMIDlet.getInstance()).exit();
				} catch (Throwable t) {	
				}
				return true;
			}

			// 3. Mobile profile links
			if ( profileId != null && online) {
				try {
					// The profile URL goes through buildAuthUrl so the browser opens it with the
					// current session.
					String profileUrl = SessionHandler.getInstance().buildAuthUrl("http://m.facebook.com/profile.php?id="+profileId);
					if (((AppMidlet) FbMIDlet.getInstance()).openUrl(profileUrl))
						((AppMidlet) FbMIDlet.getInstance()).exit();
				} catch (Throwable t) {	
				}
				return true;
			}

			// 4. open stream links, secondary page
			else if (profileId != null) { 
				PageController.getInstance().openSecondaryPage(profileId, false);
				return true;
			}
			
			// 5. Fall through and open in browser any url embedded in the body
			else if ( link != null) {
				try {
					if (((AppMidlet) FbMIDlet.getInstance()).openUrl(SessionHandler.getInstance().buildAuthUrl(link))) {
						((AppMidlet) FbMIDlet.getInstance()).exit();
					}
				} catch (Throwable t) {	
				}
				return true;
			}
		}
		return false;
	}

	public final boolean isClickable() { return clickable ; }

	/**
	 * Focus switches the message to scroll mode 3 and sets the soft-key label in the same priority
	 * handleKey uses, empty when select does nothing. Losing focus returns to mode 1 and puts back
	 * the stored highlighted text.
	 */
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focused) {
			mainText.setScrollMode(3);
			// Show the label of the action that selecting this comment performs
			if (type == 4 && target != null) {
				SoftKeyBar.getInstance().setLabel(Language.getString(142));
				return;
			}
			boolean online = PageController.getInstance().isOnline();
			if (link != null && link.startsWith("http://www.facebook.com/pages")) {
				SoftKeyBar.getInstance().setLabel(Language.getString(123));
				return;
			}
			if (profileId != null && online) {
				SoftKeyBar.getInstance().setLabel(Language.getString(123));
				return;
			}
			if (profileId != null) {
				SoftKeyBar.getInstance().setLabel(Language.getString(132));
				return;
			}
			if (link != null) {
				SoftKeyBar.getInstance().setLabel(Language.getString(123));
				return;
			}
			SoftKeyBar.getInstance().setLabel("");
			return;
		}
		mainText.setScrollMode(1);
		mainText.setText(text);
	}

	public void layoutContent(int sideBarHeight) {
		final int AVATAR_VGAP = 4;
		
		// Positions are given in 24.8 fixed point
		int leftX = ((Viewport)owner).minX + 50 + 30 - 7;
		// Children are placed around the row's vertical centre. Example: sideBarHeight 80 gives a
		// top of -34, the avatar at -30 and the text at -29.
		int leftY = -sideBarHeight / 2 + 6;
		
		if (avatar != null)
		{
			avatar.setAlignment(17);
			avatar.setPosition(avatar.marginX, leftY + AVATAR_VGAP << 8);
		}
		
		if (bubble != null)
		{
			// This doesn't care where the text is, it just stretches to fill all space available.
			bubble.setAnchor(24);
			bubble.setPosition(bubble.marginX, leftY << 8);
		}
		
		// Everything below the bubble starts one pixel under its top edge.
		leftY++;
		
		if (mainText != null)
		{
			mainText.setAnchor(20);
			mainText.setPosition(leftX << 8, leftY + AVATAR_VGAP << 8);
		}
		
		if (timeLabel != null)
		{
			int tempHeight = (textHeight != 0) ? AVATAR_VGAP + textHeight : 0;
			
			timeLabel.setAnchor(20);
			timeLabel.setPosition(leftX << 8, 
					leftY + tempHeight << 8);
		}
		
		
		if (photoStrip != null)
		{
			int tempHeight = 0;
			tempHeight += textHeight != 0 ? AVATAR_VGAP + textHeight : 0;
			// Unlike the footer, this always adds the gap, even when there is no time label.
			tempHeight += AVATAR_VGAP + timeHeight;
			
			photoStrip.setPosition(leftX << 8, 
					leftY + tempHeight << 8);
		}
		
		if (footerPanel != null)
		{
			int tempHeight = 0;
			tempHeight += textHeight != 0 ? AVATAR_VGAP + textHeight : 0;
			tempHeight += timeHeight != 0 ? AVATAR_VGAP + timeHeight : 0;
			tempHeight += photosHeight != 0 ? AVATAR_VGAP + photosHeight : 0;
			// Extra 4 pixels between the last block and the footer.
			tempHeight += 4;
			
			final int FOOTER_HORIZONTAL_ADJUST = -18;
			
			// The footer lines up 18 pixels left of the avatar's x, scaled to 24.8 (-18 << 8 =
			// -4608); setup always creates the avatar.
			footerPanel.setPosition(avatar.marginX + (FOOTER_HORIZONTAL_ADJUST << 8),
					leftY + tempHeight << 8);
		}
		
		
		// Limits the message to the lines that fit the row height.
		if (mainText != null)
			mainText.setMaxLines(linesFor(sideBarHeight));
	}

	/* Calculates the number of lines of text which the ScrollingText
	 * can display within the given vertical space.
	 */
	final int linesFor(int vspace) {
		final int WIDGET_VPAD = 12;
		
		// Integer division rounds down: vspace 80 with a 16-pixel line height gives (80 - 12) / 16
		// = 4 lines.
		return (vspace - WIDGET_VPAD) / mainText.getFont().getLineHeight();
	}
	
	// Clears what a previous setup left (the rows call it before filling the fields)
	final void reset() {
		replies = null;
		replyCount = 0;
		photoUrls = null;
		link = null;
		linkId = -1;
		target = null;
	}

	public final int getIndex() {
		// The full row height from setup, footer included; setIndex ignores its argument.
		return bubbleHeight;
	}
	public final void setIndex(int newIndex) { }
	
	
	/**
	 * The null checks cover rows built without photos.
	 */
	public final void onStateChanged(int state) {
		// Forward state changes to the image nodes
		if (photoStrip != null)
			photoStrip.setState(state);
		
		if (avatar != null)
			avatar.setState(state);
	}
	
}
