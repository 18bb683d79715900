package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * List row showing a post of a stream: the author's photo, name and text,
 * the time, and the comment and like counts. Selected, it opens the post
 * page (FeedScreen), which reads and changes the post through this row.
 */
public final class PostRow extends StatefulItem implements PostSource
{
	public FeedPost post;
	// Server time the row's relative times are computed against
	public long time;
	public long serverTime;
	// Identifies the post across reloads (its post id)
	public String selectionKey;
	// Width of the text column
	public int width;

	private FacebookUser author;
	private int padding = 4;
	private int rowHeight;
	private PhotoWidget avatarView;
	private ScrollingText titleLabel;
	private ScrollingText bodyLabel;
	private ScrollingText timeLabel;
	private Group commentRow;
	private Group likeRow;
	private Group container;

	public PostRow(Viewport owner, PageScreen host, FeedPost post, boolean enabled, long serverTime, Hashtable attributes, Hashtable properties)
	{
		super(owner, enabled);
		this.post = post;
		// time and serverTime both start at the server time given.
		this.time = serverTime;
		this.serverTime = serverTime;
		this.selectionKey = post.getPostId();
		// The text column is the width left after the 52 px photo column, 10 px and a padding on
		// each side. For example, width 240 gives 240 - 52 - 10 - 8 = 170.
		this.width = this.owner.width - 52 - 10 - (this.padding << 1);

		// Author
		FacebookUser author = null;
		// The author is looked up by the post's author id. With no match, the name is empty and a
		// silhouette is shown.
		if(attributes != null)
			author = (FacebookUser)attributes.get(post.getAuthorId());
		this.author = author;
		String name = (author != null) ? author.getName(true) : "";
		String thumbnail = (author != null) ? author.getPicSquare() : null;
		if(thumbnail != null && !thumbnail.equals(""))
			this.avatarView = new PhotoWidget(this.owner, thumbnail, 0, null, false, 36, 36);
		else
			this.avatarView = new PhotoWidget(this.owner, Icons.getSilhouetteImage(36, 36));
		this.addChild(this.avatarView);

		this.titleLabel = new ScrollingText(this.owner, "\u001b<b>" + name + '\u001b' + "</b>", Fonts.title, Fonts.text, 0);
		this.titleLabel.setWrapOptions(true, true);
		this.titleLabel.setClipWidth(this.width);
		this.titleLabel.setClipHeight(1);
		this.titleLabel.setScrollMode(1);
		this.addChild(this.titleLabel);

		String text = (post.displayText != null) ? post.displayText : "";
		this.bodyLabel = new ScrollingText(this.owner, text, Fonts.title, Fonts.text, 0);
		this.bodyLabel.setWrapOptions(true, true);
		this.bodyLabel.setClipWidth(this.width);
		this.bodyLabel.setClipHeight(3);
		this.bodyLabel.setScrollMode(1);
		this.addChild(this.bodyLabel);

		this.timeLabel = new ScrollingText(this.owner, TimeFormatter.format(post.getTimestamp(), serverTime), Fonts.detail, Fonts.text, 0x999999);
		this.timeLabel.setClipHeight(1);
		this.addChild(this.timeLabel);

		// Comment and like counts
		ListItemBuilder builder = new ListItemBuilder(this, this.owner, post, attributes);
		this.commentRow = builder.buildCountItem(post.commentCount, post.comments, attributes);
		this.likeRow = builder.buildFriendsItem(post.likeCount, post.likes, attributes);

		// Place everything from the top of the row
		int left = ((Viewport)this.owner).minX + 52;
		// Heights are added from the top of the row: 6 px, then 1 px before the title.
		int top = 6;
		int textTop = top + 1;
		textTop += this.titleLabel.getNodeHeight() + this.padding;
		int bodyHeight = this.bodyLabel.getNodeHeight();
		// An empty body takes no space and no padding.
		if(bodyHeight > 0)
			textTop += bodyHeight + this.padding;
		int timeTop = textTop;
		textTop += this.timeLabel.getNodeHeight();
		int countsTop = textTop;
		// Each count row that exists adds 20 px.
		if(this.commentRow != null)
			textTop += 20;
		if(this.likeRow != null)
			textTop += 20;
		int total = textTop + 6;
		// The row is at least 48 px: the 36 px photo plus 6 px above and below. For example, a 16
		// px title, no body, a 12 px time and no counts give 7+16+4+12+6 = 45, which is raised to
		// 48.
		if(total < 36 + 12)
			total = 36 + 12;
		this.rowHeight = total;

		// Children are placed relative to the row's centre, so offsets start at minus half the row
		// height.
		int y = -(this.rowHeight / 2);
		this.avatarView.setAlignment(20);
		this.avatarView.setMargins((((Viewport)this.owner).minX + (this.padding << 1)) << 8, (y + top + this.padding) << 8);
		this.titleLabel.setAnchor(20);
		this.titleLabel.setMargins(left << 8, (y + top + 1) << 8);
		this.bodyLabel.setAnchor(20);
		this.bodyLabel.setMargins(left << 8, (y + top + 1 + this.titleLabel.getNodeHeight() + this.padding) << 8);
		this.timeLabel.setAnchor(20);
		this.timeLabel.setMargins(left << 8, (y + timeTop) << 8);
		if(this.commentRow != null)
		{
			// Count rows sit 4 px left of the text and 15 px above their slot. The next slot is 20
			// px lower.
			this.commentRow.setMargins((left - 4) << 8, (y + countsTop - 15) << 8);
			this.addChild(this.commentRow);
			countsTop += 20;
		}
		if(this.likeRow != null)
		{
			this.likeRow.setMargins((left - 4) << 8, (y + countsTop - 15) << 8);
			this.addChild(this.likeRow);
		}

		// Separator line below the row
		TranslucentRect line = new TranslucentRect(this.owner, 0xEBEBEB, this.owner.width, 1);
		// The separator sits on the row's bottom edge.
		line.setMargins(0, (this.rowHeight / 2) << 8);
		this.container = new Group(this.owner);
		this.container.addChild(line);

		this.setSoftKey(SoftKeyBar.getInstance(), Language.getString(132));
		this.setSize(this.owner.width, this.rowHeight);
		// State 0 when enabled, 1 otherwise.
		this.onChanged(enabled ? 0 : 1);
	}

	public final int getRowHeight()
	{
		return this.rowHeight;
	}

	public final Group getContainer()
	{
		return this.container;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	// The author's photo follows the row's state (loaded when near the view)
	public final void onStateChanged(int state)
	{
		if(this.avatarView != null)
			this.avatarView.onChanged(state);
	}

	public final boolean handleKey(KeyState keys)
	{
		// The post is opened, but false is returned, so the key is not reported as handled.
		if(keys.isActive(16))
			PageController.getInstance().openItem(this);
		return false;
	}

	// PostSource: the post as the post page reads it

	// Comments may be added
	public final boolean canComment()
	{
		return this.post.canComment();
	}

	// The post may be liked
	public final boolean canLike()
	{
		return this.post.canLike();
	}

	// The user likes the post (the user's own entry has the user's id or none)
	public final boolean isLikedByUser()
	{
		String uid = "";
		try
		{
			uid = SessionHandler.getInstance().getUserId();
		}
		catch(ApiException e)
		{
		}
		Vector likes = this.post.getLikes();
		for(int i = 0; likes != null && i < likes.size(); i++)
		{
			String id = ((LikeEntry)likes.elementAt(i)).getUid();
			// An entry with an empty uid counts as the user's. If the id lookup fails, uid stays
			// "", and only such entries match.
			if(id.equals(uid) || id.equals(""))
				return true;
		}
		return false;
	}

	// The comments
	public final Vector getComments()
	{
		return this.post.getComments();
	}

	public final int getCommentCount()
	{
		return this.post.getCommentCount();
	}

	public final void setComments(Vector comments)
	{
		// The comment count is set to the size of the new list.
		this.post.setComments(comments, comments.size(), this.post.canComment());
	}

	public final void addComment(StreamComment comment)
	{
		this.post.addComment(comment);
	}

	// The likes
	public final Vector getLikes()
	{
		return this.post.getLikes();
	}

	public final int getLikeCount()
	{
		return this.post.getLikeCount();
	}

	public final void addLike(String uid)
	{
		this.post.addLike(uid);
	}

	public final void removeLike(String uid, boolean remove)
	{
		this.post.removeLike(uid, remove);
	}

	// The profiles of the people in the post
	public final Hashtable getProfiles()
	{
		return this.post.profilesById;
	}

	public final void setProfiles(Hashtable profiles)
	{
		this.post.profilesById = profiles;
	}

	// The post id
	public final String getPostId()
	{
		return this.post.getPostId();
	}

	// The author
	public final String getAuthorId()
	{
		return this.post.getAuthorId();
	}

	public final String getAuthorName()
	{
		return (this.author != null) ? this.author.getName(true) : "";
	}

	public final String getAuthorPicture()
	{
		return (this.author != null) ? this.author.getPicSquare() : null;
	}

	// The text, time, link and photos
	public final String getText()
	{
		return (this.post.displayText != null) ? this.post.displayText : "";
	}

	public final long getTimestamp()
	{
		return this.post.getTimestamp();
	}

	public final String getLink()
	{
		return (String)this.post.values.get("href");
	}

	public final String[] getPhotoUrls()
	{
		Vector media = this.post.attachments;
		if(media == null)
			return null;
		// One URL per attachment, or null when the post has none.
		String[] urls = new String[media.size()];
		for(int i = 0; i < urls.length; i++)
			urls[i] = ((ValueHolder)media.elementAt(i)).value;
		return urls;
	}

	public final Album getAlbum()
	{
		// This row never has an album.
		return null;
	}
}
