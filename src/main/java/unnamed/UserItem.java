package unnamed;

import java.util.Hashtable;

public final class UserItem extends CommentBubble
{
    private int topOffset;
    public String avatarUrl2;

    public UserItem(Viewport vp, ChatMessage nowMsg, long nowSec, Hashtable friendsHashTable, boolean left, boolean openUser)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 0;
        this.reset();

        super.type = 1;

        this.profileId = nowMsg.getFrom();


        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        // only other users get an openable profile link
        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (tempName == null || !this.profileId.equals(tempName)) && (userId != null) && openUser) ? this.profileId : null;

        String tempUrl = "";
        FacebookUser nowFriend = null;
        String userName = "";

        if(friendsHashTable != null && (nowFriend = (FacebookUser) friendsHashTable.get(nowMsg.getFrom())) != null)
        {
            tempUrl = nowFriend.getPicSquare();
            userName = nowFriend.getName(true);
        }
        try {
            if(userName == "" && tempUrl == "") {
                FacebookUser me = SessionHandler.getInstance().getSessionInfo();
                if(me != null && nowMsg.getFrom().equals(me.getUid())) {
                    tempUrl = me.getPicSquare();
                    userName = me.getName(true);
                }
            }
        }
        catch(ApiException e) {
            e.printStackTrace();
        }
        this.setup(userName, tempUrl, nowMsg.getText(), nowMsg.getTimestamp(), (long) nowSec, left, this.topOffset, friendsHashTable);
    	
    }

    public UserItem(Viewport vp, SessionState thread, Hashtable friendsHash, boolean left)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 0;
        this.reset();

        super.type = 0;

        this.profileId = thread.getUserId();

        String nowName = thread.getTitle();
        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && nowName != null && !nowName.equals("") && (tempName == null || !this.profileId.equals(tempName)) && (userId != null)) ? this.profileId : null;

        this.userName = "";
        this.avatarUrl = thread.getStatus();
        this.text = thread.getName();
        this.photoUrls = thread.getPermissions();
        this.replies = thread.getItems();
        this.replyCount = thread.getCount();
        this.link = thread.getToken();

        this.textWidth = vp.width - 50 - 17 - 7 - 15 - 10;

        this.setup("", thread.getStatus(), thread.getName(), thread.getTimestamp(), (long) 0, left, this.topOffset, friendsHash);
    }

    public UserItem(Viewport vp, WallPost post, long sec, boolean left)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 0;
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

        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (tempName == null || !this.profileId.equals(tempName)) && userId != null) ? this.profileId : null;

    	this.setup(post.sender.getName(true), post.sender.getPicSquare(), post.getBody(), post.getTime(), (long) sec, left, topOffset, null);
    }
    
    public UserItem(Viewport vp, Message msg, boolean left, long sec)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 0;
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

        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (tempName == null || !this.profileId.equals(tempName)) && (userId != null)) ? this.profileId : null;

    	this.setup(msg.entry.getName(true), msg.entry.getPicSquare(), msg.getBody(), msg.getTimestamp(), (long) sec, left, this.topOffset, null);
    }

    public UserItem(Viewport vp, FeedItem item, long sec, boolean left, boolean openUser)
    {
        super(vp, left);
        this.computeTopOffset();
        this.side = 0;
        
        super.type = 3;
        
        this.replies = item.comments;
        this.replyCount = item.commentCount;

        this.profileId = item.getUid();

        String tempName = PageController.getInstance().getPendingName();

        String userId = null;
        try {
            userId = SessionHandler.getInstance().getUserId();
        }
        catch(ApiException e) {
            e.printStackTrace();
        }

        this.profileId = (this.profileId != null && !this.profileId.equals(userId) && (tempName == null || !this.profileId.equals(tempName)) && openUser && (userId != null)) ? this.profileId : null;
        
        String tempMsg = item.getMessage();

        long tempMsgPlus = item.getTimestamp();
        
        // entries without a message show no time
        if(tempMsg == null || tempMsg.equals(""))
        {
        	tempMsgPlus = -1;
        }

    	this.setup((String) item.values.get("name"), (String) item.values.get("pic_square"), tempMsg, tempMsgPlus, sec, left, this.topOffset, item.extras);
    }


    private void computeTopOffset()
    {
    	this.topOffset = ((Viewport) this.viewport).minX + 25 + 0;
    }
}
