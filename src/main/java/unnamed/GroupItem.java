package unnamed;

import java.util.Hashtable;

public final class GroupItem extends CommentBubble
{
    private int topOffset;

    public GroupItem(Viewport vp, ChatMessage nowMsg, boolean left, long nowSec, Hashtable friendsHashTable, boolean openUser)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 1;
        this.reset();
        
        String tempUrl = "";
        FacebookUser nowFriend = null;
        String userName = "";

        this.profileId = nowMsg.getFrom();
        
        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = ((this.profileId.equals(userId) || (tempName != null && this.profileId.equals(tempName)) || userId == null) || !openUser) ? null : this.profileId;

        String tempLink = null;
        
        if(friendsHashTable != null && (nowFriend = (FacebookUser) friendsHashTable.get(nowMsg.getFrom())) != null)
        {
            tempUrl = nowFriend.getPicSquare();
            userName = nowFriend.getName(true);
           
            tempLink = nowFriend.getUrl();
        }
        // without a profile url there is nothing to open
        this.profileId = (tempLink == null || tempLink.equals("")) ? null : this.profileId;
        
        if(userName == "" && tempUrl == "") {
			try {
				FacebookUser me = SessionHandler.getInstance().getSessionInfo();
				if(me != null && nowMsg.getFrom().equals(me.getUid())) {
					tempUrl = me.getPicSquare();
					userName = me.getName(true);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}

        this.setup(userName, tempUrl, nowMsg.getText(), nowMsg.getTimestamp(), nowSec, left, this.topOffset, null);
    }

    public GroupItem(Viewport vp, WallPost post, boolean left, long sec)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 1;
        this.reset();
        
        super.type = 1;
        this.profileId = (post.sender).getUid();

        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = (this.profileId.equals(userId) || (tempName != null && this.profileId.equals(tempName)) || userId == null) ? null : this.profileId;
        
    	this.setup(post.sender.getName(true), post.sender.getPicSquare(), post.getBody(), post.getTime(), (long) sec, left, this.topOffset, null);
    }
    
    public GroupItem(Viewport vp, Message msg, boolean left, long sec)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 1;
        this.reset();
        
        super.type = 2;
        this.profileId = (msg.entry).getUid();

        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = (!this.profileId.equals(userId) && (tempName == null || !this.profileId.equals(tempName)) && userId != null) ? this.profileId : null;
        		
    	this.setup(msg.entry.getName(true), msg.entry.getPicSquare(), msg.getBody(), msg.getTimestamp(), (long) sec, left, this.topOffset, null);
    }


    private void computeTopOffset()
    {
    	this.topOffset = this.viewport.maxX - 20 - 15;
    }
    
    public final void layoutContent(int windowHeight)
    {
    	int nowMinX = ((Viewport) this.viewport).minX + 20 - 1;
    	
    	int nowMinY = -windowHeight / 2 + 5 + 1;

		if(this.avatar != null)
		{
			this.avatar.setHeight(17);
			this.avatar.setMargins(((LayoutNode) this.avatar).marginX, (nowMinY + 4) << 8);
		}
		
		nowMinY++;
        
        if(this.mainText != null)
        {
        	this.mainText.setAnchor(20);
        	this.mainText.setMargins(nowMinX << 8, (nowMinY + 4) << 8);
        }
        
        if(super.timeLabel != null)
        {
	        int timeLabelPlusY = 0;
	        
	        if(super.textHeight != 0)
	        {
	        	timeLabelPlusY = 4 + super.textHeight;
	        }
	        
			super.timeLabel.setAnchor(20);
			super.timeLabel.setMargins(nowMinX << 8, (nowMinY + timeLabelPlusY) << 8);
		}
        
        if(this.mainText != null)
        {
        	this.mainText.setLines(this.linesFor(windowHeight));
        }
    }
}
