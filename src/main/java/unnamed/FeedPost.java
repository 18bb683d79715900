package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Feed entry built from a table of properties
 */
public final class FeedPost extends PropertyBag implements ContentSource {

    public Vector comments = new Vector();

    public int commentCount = 0;
    public boolean commentsAllowed = false;

    public Vector likes = new Vector();
    public int likeCount = 0;
    public boolean likesAllowed = false;

    public Hashtable profilesById;

    public Hashtable albumsById;

    /**
     * List of views watching this item
     */
    private Vector listeners = new Vector();

    /** The string to show in the feed for this entry */
    public String displayText;

    public Vector attachments;


    /**
     * Creates the post from its properties
     *
     * @param keys the properties of the post
     */
    public FeedPost(Hashtable keys) {
        super();

        // These defaults keep text and description non-null for the length checks below. Any value
        // in keys overwrites them.
        values.put("text", "");
        values.put("description", "");
        values.put("href", "");
        values.put("icon", "");

        // add all strings individually to the bag
        Enumeration enumeration = keys.keys();
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object nextValue = keys.get(key);
            values.put(key, nextValue);
        }

        // do parsing
        try {
            // A missing time makes parseLong(null) throw NumberFormatException, which is caught
            // here. id then keeps its previous value.
            this.id = Long.parseLong((String) values.get("time"));
        } catch (NumberFormatException nfe) {
            // a missing or malformed time is ignored
        }

        String titleText = (String) values.get("text");
        String bodyText = (String) values.get("description");
        // For example, text "Hi" with description "there" gives "Hi\r\nthere". If both are empty
        // the result is "".
        if (titleText.length() == 0)
            displayText = bodyText;
        else if (bodyText.length() == 0)
            displayText = titleText;

        // display newline between title and description
        else displayText = titleText + "\r\n" + bodyText;
    }


    /**
     * Registers a listener to be notified when this post changes
     *
     * @param listener the listener to register
     */
    public final void addListener(MessageListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so each listener is notified once per change.
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }


    /**
     * Removes one listener from the array -- does nothing if it is not present
     *
     * @param listener the listener to remove
     */
    public final void removeListener(MessageListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }


    /**
     * Notifies listeners that the list has changed
     *
     */
    private void notifyListeners() {
        // notify within the lock
        synchronized (listeners) {
            // A listener that removes itself inside onMessage shifts the others down by one, so
            // the next listener is skipped in that round.
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageListener) listeners.elementAt(i)).onMessage(this);
            }
        }
    }


    /**
     * Gets the actor id of this post
     *
     * @return the actor id, or the empty string if none
     */
    public final String getAuthorId() {
        // Gives "" when actorid is absent, so callers can use the result as a lookup key without a
        // null check.
        String id = (String) values.get("actorid");

        if (id == null)
            id = "";
        return id;
    }


    /**
     * Gets the target id of this post
     *
     * @return the target id, or the empty string if none
     */
    public final String getTargetId() {
        String id = (String) values.get("targetid");

        if (id == null)
            id = "";
        return id;
    }


    /**
     * Sets the comments
     *
     * @param comments           the comments on the post
     * @param commentCount       the overall count of comments on the server
     * @param commentsAllowed    true if comments may be added
     */
    public final void setComments(Vector comments, int commentCount, boolean commentsAllowed) {
        // The vector is stored by reference, and addComment later inserts into it. commentCount is
        // the server total and may differ from comments.size().
        this.comments = comments;
        this.commentCount = commentCount;
        this.commentsAllowed = commentsAllowed;
        this.notifyListeners();
    }

    /**
     * Adds the new comment
     * @param chatMessage the comment to add
     */
    public final void addComment(StreamComment chatMessage){
      // Newest comments go first. The count is incremented separately from the vector size.
      this.comments.insertElementAt(chatMessage,0);
      this.commentCount++;
      this.notifyListeners();
    }

    /**
     * Sets the list of likes
     *
     * @param likes             the users who like the post
     * @param likeCount         the overall count of likes on the server
     * @param likesAllowed      true if the post may be liked
     */
    public final void setLikes(Vector likes, int likeCount, boolean likesAllowed) {
        this.likes = likes;
        this.likeCount = likeCount;
        this.likesAllowed = likesAllowed;
        this.notifyListeners();
    }


    /**
     * Adds an empty entry at the top of the likes
     *
     * @param title not used
     */
    public final void addLike(String title) {
      // create an empty user entry and add it to the existing vector
      Hashtable values = new Hashtable();
      // Builds a LikeEntry from an empty table and puts it at the front of the list.
      LikeEntry user = new LikeEntry(values);
      likes.insertElementAt(user,0);

      likeCount++;
      notifyListeners();
    }


    /**
     * Removes an entry from the likes
     *
     * @param uid the user id to remove; entries with an empty id are removed as well
     * @param userId not used
     */
    public final void removeLike(String uid, boolean userId) {
        // remove the first matching entry
        Enumeration elements = likes.elements();
        // Returns right after the first removal, so the enumeration is never advanced after the
        // vector has changed.
        while (elements.hasMoreElements()) {
            LikeEntry item = (LikeEntry) elements.nextElement();
            // An entry with an empty uid matches whatever uid is passed.
            if (item.getUid().equals(uid) || item.getUid().equals("")) {
                likes.removeElement(item);
                likeCount--;
                notifyListeners();
                return;
            }
        }
    }


    /**
     * Checks whether comments may be added
     *
     * @return true if comments may be added
     */
    public final boolean canComment() {
        return this.commentsAllowed;
    }


    /**
     * Gets the comment count
     *
     * @return the number of comments
     */
    public final int getCommentCount() {
        return this.commentCount;
    }


    /**
     * Gets the comments on this post
     *
     * @return Vector of the comments
     */
    public final Vector getComments() {
        return this.comments;
    }


    /**
     * Checks whether the post may be liked
     *
     * @return true if the post may be liked
     */
    public final boolean canLike() {
        return this.likesAllowed;
    }


    /**
     * Gets the like count
     * @return the number of likes
     */
    public final int getLikeCount() {
        return this.likeCount;
    }


    /**
     * Retrieves the users who like the post
     *
     * @return Vector of likes of this post
     */
    public final Vector getLikes() {
        return this.likes;
    }


    /**
     * Gets the display text of this post
     *
     * @return the text shown for this entry
     */
    public final String getText() {
        return displayText;
    }

    /**
     * This is the getter for attachments
     * @param type index of the attachment
     * @return The appropriate attachment text, or the empty string
     */
    public final String getAttachmentText(int type) {
        String text = null;
        // type is a vector index. A negative value makes elementAt throw.
        if (this.attachments != null && type < this.attachments.size()) {
            text = ((ValueHolder) this.attachments.elementAt(type)).value;
        }
        return text == null ? "" : text;
    }

    /**
     * Attempts to get the first attachment ID
     * @return Id of the first attachment, -1 if none available
     */
    public final int getFirstAttachmentId() {
        // Gives -1 when there are no attachments or the list is empty.
        int type = -1;
        if (this.attachments != null && this.attachments.size() > 0) {
            type = ((ValueHolder) this.attachments.elementAt(0)).type;
        }
        return type;
    }

    /**
     * Gives null when there are no attachments, unlike getAttachmentText, which gives "".
     */
    public final String getFirstAttachmentUrl() {
      String url = null;
      if (this.attachments != null && this.attachments.size() > 0)
        url = ((ValueHolder) this.attachments.elementAt(0)).key;
      return url;
    }

    /**
     * Retrieves the post id
     *
     * @return the post id, or the empty string if none
     */
    public final String getPostId() {
        Object nameInstance = values.get("postid");
        // Gives "" when postid is missing.
        return nameInstance == null ? "" : (String) nameInstance;
    }
}
