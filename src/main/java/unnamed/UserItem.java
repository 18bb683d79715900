/*
 * Comment bubble placed on side 0, the counterpart of GroupItem. It is built from a stream
 * comment, a post, a photo comment, a message or a feed item. Each constructor sets a type code
 * and keeps profileId only when the sender id is non-null, differs from the signed-in user and
 * from the profile pending in PageController, and a user id was read. It then passes name,
 * picture, text and time to setup, with a top offset taken from the viewport's left edge. The post
 * and feed-item variants also copy like data.
 */
package unnamed;

import java.util.Hashtable;

public final class UserItem extends CommentBubble
{
    private int topOffset;

    public UserItem(Viewport vp, StreamComment senderMessage, long serverSeconds, Hashtable senderProfiles, boolean loadNow, boolean openUser)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 0;
        this.reset();

        // Type 1 is shared by stream comments and photo comments; posts use 0, messages 2 and feed
        // items 3.
        super.type = 1;

        this.profileId = senderMessage.getFrom();


        String openProfileId = PageController.getInstance().getPendingName();

        // Left null if the lookup throws, which then drops the profile link below.
        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // only other users get an openable profile link
        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (openProfileId == null || !this.profileId.equals(openProfileId)) && (userId != null) && openUser) ? this.profileId : null;

        String authorPicture = "";
        FacebookUser messageSender = null;
        String authorName = "";

        if(senderProfiles != null && (messageSender = (FacebookUser) senderProfiles.get(senderMessage.getFrom())) != null)
        {
            authorPicture = messageSender.getPicSquare();
            authorName = messageSender.getName(true);
        }
        try {
            // Falls back to the signed-in user's session data when the table gave neither name nor
            // picture and the sender is that user. A failing session lookup leaves the empty
            // strings.
            if(authorName == "" && authorPicture == "") {
                FacebookUser me = SessionHandler.getInstance().getSessionInfo();
                if(me != null && senderMessage.getFrom().equals(me.getUid())) {
                    authorPicture = me.getPicSquare();
                    authorName = me.getName(true);
                }
            }
        }
        catch(ApiException e) {
            e.printStackTrace();
        }
        this.setup(authorName, authorPicture, senderMessage.getText(), senderMessage.getTimestamp(), serverSeconds, loadNow, this.topOffset, senderProfiles);
    	
    }

    public UserItem(Viewport vp, PostSource post, Hashtable senderProfiles, boolean loadNow)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 0;
        this.reset();

        super.type = 0;

        this.profileId = post.getAuthorId();

        String authorName = post.getAuthorName();
        String openProfileId = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // Posts also need a non-empty author name to keep the link, so an empty name clears
        // profileId even for another user.
        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && authorName != null && !authorName.equals("") && (openProfileId == null || !this.profileId.equals(openProfileId)) && (userId != null)) ? this.profileId : null;

        // Posts show no name; setup likewise receives an empty name.
        this.userName = "";
        this.avatarUrl = post.getAuthorPicture();
        this.text = post.getText();
        this.photoUrls = post.getPhotoUrls();
        this.replies = post.getLikes();
        this.replyCount = post.getLikeCount();
        this.link = post.getLink();

        // The text width is the viewport width minus 99 pixels of fixed margins: 240 gives 141.
        this.textWidth = vp.width - 50 - 17 - 7 - 15 - 10;

        // Server time is passed as 0 for posts.
        this.setup("", post.getAuthorPicture(), post.getText(), post.getTimestamp(), (long) 0, loadNow, this.topOffset, senderProfiles);
    }

    public UserItem(Viewport vp, PhotoComment post, long serverSeconds, boolean loadNow)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 0;
        this.reset();
        
        super.type = 1;
        this.profileId = (post.sender).getUid();
        
        String openProfileId = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // openUser is not consulted for photo comments.
        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (openProfileId == null || !this.profileId.equals(openProfileId)) && userId != null) ? this.profileId : null;

    	this.setup(post.sender.getName(true), post.sender.getPicSquare(), post.getBody(), post.getTime(), serverSeconds, loadNow, topOffset, null);
    }
    
    public UserItem(Viewport vp, Message msg, boolean loadNow, long serverSeconds)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 0;
        this.reset();
        
        super.type = 2;
        this.profileId = (msg.entry).getUid();


        String openProfileId = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (openProfileId == null || !this.profileId.equals(openProfileId)) && (userId != null)) ? this.profileId : null;

    	this.setup(msg.entry.getName(true), msg.entry.getPicSquare(), msg.getBody(), msg.getTimestamp(), serverSeconds, loadNow, this.topOffset, null);
    }

    public UserItem(Viewport vp, FeedItem item, long serverSeconds, boolean loadNow, boolean openUser)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        // Unlike the other constructors, this one does not call reset before setup.
        this.side = 0;
        
        super.type = 3;
        
        this.replies = item.likes;
        this.replyCount = item.likeCount;

        this.profileId = item.getUid();

        String openProfileId = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // Feed items keep the link only when openUser is also true.
        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (openProfileId == null || !this.profileId.equals(openProfileId)) && openUser && (userId != null)) ? this.profileId : null;
        
        String messageText = item.getMessage();

        long messageTime = item.getTimestamp();
        
        // entries without a message show no time
        if(messageText == null || messageText.equals(""))
        {
        	// -1 is the time handed to setup in this case; a non-empty message keeps the feed
        	// item's timestamp.
        	messageTime = -1;
        }

    	// Name and picture come from the item's value table under "name" and "pic_square", and
    	// item.extras goes where other variants pass the profile table.
    	this.setup((String) item.values.get("name"), (String) item.values.get("pic_square"), messageText, messageTime, serverSeconds, loadNow, this.topOffset, item.extras);
    }


    private void computeTopOffset()
    {
    	// For example, minX 0 gives 25; the "+ 0" leaves the value unchanged.
    	this.topOffset = ((Viewport) this.viewport).minX + 25 + 0;
    }
}
