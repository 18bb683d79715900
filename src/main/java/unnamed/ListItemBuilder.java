/*
 * Builds the two summary rows shown under a post: a comment row with an icon, the comment count
 * and the first comment prefixed by its author's name, and a like row with an icon, the like count
 * and a phrase naming one liker. Names come from the session user or from the uid-keyed Hashtable
 * of FacebookUser objects passed to each call. Both builders lay out three children left to right
 * the same way and return null when there is nothing to show.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Group that builds the comment count and like count rows.
 * 
 */
final class ListItemBuilder extends Group {
	Hashtable friendsById;
	FeedPost callback;
	private final PostRow screen;
	
	public ListItemBuilder(PostRow screen, Viewport viewport, FeedPost callback, Hashtable friendsById) {
		super(viewport);
		this.screen = screen;
		this.callback = callback;
		this.friendsById = friendsById;
	}
	
	/**
	 * Returns null when the list is empty and count is zero; otherwise only the first element,
	 * cast to StreamComment, supplies the preview text. feedItems must be non-null here, unlike in
	 * buildFriendsItem.
	 */
	final Group buildCountItem(int count, Vector feedItems, Hashtable cachedEntry)
	{
		if(feedItems.size() > 0 || count > 0)
		{
			Group g = new Group(owner);
			
			StreamComment chatMessage = null;
			if(feedItems.size() > 0)
				chatMessage = ((StreamComment) feedItems.elementAt(0));
			
			String inner = "";
			if(chatMessage != null)
			{
				String uid = chatMessage.getFrom();
				
				String usersName = "";
				if(uid != "")
				{
					// A failing session lookup is swallowed, leaving the name empty so it falls
					// through to the cache lookup.
					try{
						if (SessionHandler.getInstance().getUserId().equals(uid))
							usersName = SessionHandler.getInstance().getSessionInfo().getName(true);
					}catch(Exception ex){}
					
					if (usersName.length() == 0 && cachedEntry != null)
					{
						FacebookUser pb = (FacebookUser) cachedEntry.get(uid);
						if(pb != null)
							usersName = pb.getName(true);
					}
				}
				
				inner = chatMessage.getText();
				// With a name the text becomes "Name: text" with "Name:" highlighted; without one
				// the bare comment text is shown.
				if (usersName != "") 
				{
					String rawfriendsName = usersName + ":";
					String rawPart = usersName + ": " + inner;
					inner = CanvasUtil.highlightMatches(rawPart, new String[]{rawfriendsName}, "#515151");
				}	
			}
						
			ScrollingText updateText = new ScrollingText(owner, inner, Fonts.text, Fonts.text, 9671571); 
			updateText.setWrapOptions(true, true);
			// Clipped to the row's screen width and a clip height of 1.
			updateText.setClipWidth(screen.width);
			updateText.setClipHeight(1);
			updateText.setScrollMode(2);	
			// 1000 / 50 evaluates to 20, the same anchor value the icon uses.
			updateText.setAnchor(1000 / 50);
			
			final AnimatedSprite userImage = new AnimatedSprite(owner);
			userImage.setImage(Icons.commentIcon);
			userImage.setAnchor(20);				
			
			String postCountString = String.valueOf(count);
			ScrollingText rightDateText = new ScrollingText(owner, postCountString, Fonts.text, Fonts.text, 9671571);
			rightDateText.setWrap(true);
			rightDateText.setClipHeight(1);
			rightDateText.setAnchor(1000 / 50);
			
			int spacer = 4;
			// Margins are scaled by 256 (shifted left by 8), so 1024 is 4 << 8. Each next child
			// starts at the previous margin plus that child's width and a 4-unit spacer, e.g. a
			// 16-wide icon puts the count at 1024 + (20 << 8) = 6144.
			userImage.setMargins(1024, (userImage.getNodeHeight() / 4 + 15) << 8);
			rightDateText.setMargins((userImage.marginX + ((userImage.getNodeWidth() + spacer) << 8)), 15 << 8);
			updateText.setMargins((rightDateText.marginX + ((rightDateText.getNodeWidth() + spacer) << 8)), 15 << 8);
			
			g.addChild(userImage);
			g.addChild(rightDateText);
			g.addChild(updateText);
			
			return g;
		}	
		else
			return null;
	}
	
	/**
	 * Same row shape as buildCountItem but for likes; feedItems may be null and holds LikeEntry
	 * objects, and a positive count alone is enough to build the row.
	 */
	final Group buildFriendsItem(int count, Vector feedItems, Hashtable cachedEntry)
	{
		if( (feedItems != null && feedItems.size() > 0) || count > 0)
		{
			Group g = new Group(owner);
			
			String postCountString = String.valueOf(count);
			ScrollingText rightDateText = new ScrollingText(owner, postCountString, Fonts.text, Fonts.text, 9671571);
			rightDateText.setWrap(true);
			rightDateText.setClipHeight(1);
			rightDateText.setAnchor(1000 / 50);
			
			final AnimatedSprite userImage = new AnimatedSprite(owner);
			userImage.setImage(Icons.likeIcon);
			userImage.setAnchor(20);			
			
			String usersName = "";
			if(feedItems != null && feedItems.size() > 0 )
			{
				// If the session uid cannot be read it stays empty, so only likes with an empty
				// uid then match the current-user case.
				String uid = "";
				try {	
					uid = SessionHandler.getInstance().getUserId();				
				} catch(ApiException ex) {
					ex.printStackTrace();
				};
				
				LikeEntry user = null;
				for(int i = 0; i < feedItems.size(); i++)
				{
					user = (LikeEntry) feedItems.elementAt(i);
					// Entries are scanned in order; null entries or null uids are skipped.
					if(user == null || user.getUid() == null) 
						continue;
					
					// get users id
					String friendUid = user.getUid();

					// you are included, handle
						if(friendUid.equals(uid) || friendUid.equals(""))
						{
							// The first entry that is the current user or has an empty uid ends
							// the scan with language string 198 as the name.
							usersName = Language.getString(198);
							break;
						}
					else // grab user from cache
					{
						// Friends missing from the cache are passed over, so the name comes from
						// the first liker the cache knows.
						if (cachedEntry != null)
						{
							FacebookUser pb = (FacebookUser) cachedEntry.get(friendUid);
							if(pb != null)
							{
								usersName = pb.getName(true);
								break;
							}
						}
					}
				}
			}			
	
			// highlight the name if one was found
			String inner;
			// With a name the row reads the name, a space and language string 43, with the name
			// highlighted.
			if(usersName != null && !usersName.equals(""))
			{
				String coloredFriendsName = usersName + " " + Language.getString(43);
				inner = CanvasUtil.highlightMatches(coloredFriendsName, new String[]{usersName}, "#515151");
			}
			else
			{
				// Without a name only string 43 is shown, and the highlight pattern is the empty
				// name.
				final String likesThisItem = Language.getString(43);
				inner = CanvasUtil.highlightMatches(likesThisItem, new String[]{usersName}, "#515151");
			}
			
			ScrollingText updateText = new ScrollingText(owner, inner, Fonts.text, Fonts.text, 9671571); 
			updateText.setWrapOptions(true, true);
			updateText.setClipWidth(screen.width);
			updateText.setClipHeight(1);
			updateText.setScrollMode(2);			
			updateText.setAnchor(1000 / 50);
	
			int spacer = 4;
			// Same layout as the comment row, except the icon's left margin is 1280 (5 << 8).
			userImage.setMargins(1280, (userImage.getNodeHeight() / 4 + 15) << 8);
			rightDateText.setMargins((userImage.marginX + ((userImage.getNodeWidth() + spacer) << 8)), 15 << 8);
			updateText.setMargins((rightDateText.marginX + ((rightDateText.getNodeWidth() + spacer) << 8)), 15 << 8);
				
			g.addChild(userImage);
			g.addChild(rightDateText);
			g.addChild(updateText);
			
			return g;

		}
		else
			return null;
		}
}
