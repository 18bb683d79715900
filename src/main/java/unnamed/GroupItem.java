/*
 * Comment bubble placed on side 1, built from one of three sources: a stream comment, a photo
 * comment or a message. Each constructor fills profileId with the sender's id and clears it to
 * null when the sender is the signed-in user or the profile already pending in PageController, or
 * when no user id could be read. It then hands name, picture, text and time to setup, with a top
 * offset taken from the viewport's right edge. layoutContent places the avatar, text and time
 * label relative to the vertical centre of the window.
 */
package unnamed;

import java.util.Hashtable;

public final class GroupItem extends CommentBubble
{
    /**
     * Viewport maxX minus 35, computed before setup receives it.
     */
    private int topOffset;

    public GroupItem(Viewport vp, StreamComment senderMessage, boolean loadNow, long serverSeconds, Hashtable senderProfiles, boolean openUser)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        // Side 1 sets these bubbles apart from UserItem, which uses side 0.
        this.side = 1;
        this.reset();
        
        String authorPicture = "";
        FacebookUser messageSender = null;
        String authorName = "";

        this.profileId = senderMessage.getFrom();
        
        String openProfileId = PageController.getInstance().getPendingName();

        // Stays null if the lookup throws; the stack trace is printed and the null then clears
        // profileId below.
        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // Cleared for the user's own posts, for the pending profile, when no user id is known, or
        // when openUser is false. For example, sender "42" with signed-in user "42" gives null.
        this.profileId = ((this.profileId.equals(userId) || (openProfileId != null && this.profileId.equals(openProfileId)) || userId == null) || !openUser) ? null : this.profileId;

        String profileLink = null;
        
        // The assignment sits inside the condition; a sender found in the table supplies picture,
        // name and profile link.
        if(senderProfiles != null && (messageSender = (FacebookUser) senderProfiles.get(senderMessage.getFrom())) != null)
        {
            authorPicture = messageSender.getPicSquare();
            authorName = messageSender.getName(true);
           
            profileLink = messageSender.getUrl();
        }
        // without a profile url there is nothing to open
        this.profileId = (profileLink == null || profileLink.equals("")) ? null : this.profileId;
        
        // True when neither variable was reassigned from the table. Then, if the sender is the
        // signed-in user, that user's session info supplies picture and name.
        if(authorName == "" && authorPicture == "") {
			try {
				FacebookUser me = SessionHandler.getInstance().getSessionInfo();
				if(me != null && senderMessage.getFrom().equals(me.getUid())) {
					authorPicture = me.getPicSquare();
					authorName = me.getName(true);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}

        this.setup(authorName, authorPicture, senderMessage.getText(), senderMessage.getTimestamp(), serverSeconds, loadNow, this.topOffset, null);
    }

    public GroupItem(Viewport vp, PhotoComment post, boolean loadNow, long serverSeconds)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 1;
        this.reset();
        
        // Type 1 marks photo comments here; the stream-comment constructor does not assign type.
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

        // Same rule as for stream comments, but without the openUser condition.
        this.profileId = (this.profileId.equals(userId) || (openProfileId != null && this.profileId.equals(openProfileId)) || userId == null) ? null : this.profileId;
        
    	this.setup(post.sender.getName(true), post.sender.getPicSquare(), post.getBody(), post.getTime(), serverSeconds, loadNow, this.topOffset, null);
    }
    
    public GroupItem(Viewport vp, Message msg, boolean loadNow, long serverSeconds)
    {
        super(vp, loadNow);
        this.computeTopOffset();
        this.side = 1;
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

        // Same rule in positive form: the id is kept only when it differs from the user and the
        // pending profile and a user id exists.
        this.profileId = (!this.profileId.equals(userId) && (openProfileId == null || !this.profileId.equals(openProfileId)) && userId != null) ? this.profileId : null;
        		
    	this.setup(msg.entry.getName(true), msg.entry.getPicSquare(), msg.getBody(), msg.getTimestamp(), serverSeconds, loadNow, this.topOffset, null);
    }


    private void computeTopOffset()
    {
    	// For example, maxX 240 gives 205.
    	this.topOffset = this.viewport.maxX - 20 - 15;
    }
    
    public final void layoutContent(int windowHeight)
    {
    	// The text column starts 19 pixels right of the viewport's left edge.
    	int textLeft = ((Viewport) this.viewport).minX + 20 - 1;
    	
    	// Vertical positions are relative to the window centre: windowHeight 100 gives textTop
    	// -44.
    	int textTop = -windowHeight / 2 + 5 + 1;

		if(this.avatar != null)
		{
			this.avatar.setHeight(17);
			// Margins are passed times 256. The avatar keeps its x margin and sits 4 pixels below
			// textTop.
			this.avatar.setMargins(this.avatar.marginX, (textTop + 4) << 8);
		}
		
		// Text and time label start one pixel lower than the avatar's reference point.
		textTop++;
        
        if(this.mainText != null)
        {
        	this.mainText.setAnchor(20);
        	this.mainText.setMargins(textLeft << 8, (textTop + 4) << 8);
        }
        
        if(super.timeLabel != null)
        {
	        int timeOffset = 0;
	        
	        // With no measured text height the time label sits at textTop; otherwise it sits 4
	        // pixels below the text. For example, textHeight 30 puts it at textTop + 34.
	        if(super.textHeight != 0)
	        {
	        	timeOffset = 4 + super.textHeight;
	        }
	        
			super.timeLabel.setAnchor(20);
			super.timeLabel.setMargins(textLeft << 8, (textTop + timeOffset) << 8);
		}
        
        if(this.mainText != null)
        {
        	// The line count is applied after the margins and is obtained from linesFor with the
        	// window height.
        	this.mainText.setLines(this.linesFor(windowHeight));
        }
    }
}
