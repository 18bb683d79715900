/*
 * Holds one feed post as string properties in the inherited values table, plus separate lists of
 * comments and likes with their own counts. The six known keys start as empty strings and are
 * overwritten by any entries in the given Hashtable. The inherited id is parsed from "time", so
 * getTime returns that number. The comment and like counts are kept apart from the vector sizes,
 * and isSameAs compares only sizes and counts.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FeedItem extends PropertyBag implements ContentSource {
	public Vector comments = new Vector();
	
	public Hashtable extras;
	
	private int	commentCount = 0;
	
	public boolean commentsAllowed = false;
	
	public Vector likes = new Vector();
	public int	 likeCount = 0;
	public boolean likesAllowed = false;
	
	public String sourceId;

	public FeedItem(Hashtable hash) {
		// Defaults make the getters return "" rather than null when the source table omits a key.
		values.put("uid", "");
		values.put("message", "");
		values.put("name", "");
		values.put("pic_square", "");
		values.put("status_id", "");
		values.put("time", "");
		
		if (hash != null) {
			Enumeration keys = hash.keys(); 
			while(keys.hasMoreElements()) { 
				Object key = keys.nextElement(); 
                Object value = hash.get(key); 
                // Incoming entries replace the defaults key by key; extra keys are kept as well.
                values.put(key, value);
			}
			
			String t = (String) values.get("time");
			// An empty or non-numeric time leaves id unchanged, because the NumberFormatException
			// is swallowed.
			if (t.length() > 0) {
				try {
					id = Long.parseLong((String) values.get("time"));
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	/**
	 * A non-numeric string leaves id at its previous value.
	 */
	public final void setTime(String t) { 
		try {
			id = Long.parseLong(t);
		} catch (NumberFormatException e) {}	
	}

	public final String getUid() { return (String)values.get("uid"); } 
	public final String getMessage() { return (String)values.get("message"); }
	public final String getStatusId() { return (String)values.get("status_id"); }
	
	/**
	 * Joins uid and status_id with an underscore, so uid "12" and status_id "34" give "12_34"; ""
	 * if either is null or empty.
	 */
	public final String getPostId() {
		String stid = (String)values.get("status_id");
		String uid =  (String)values.get("uid");
		
		if (stid == null || stid.length() == 0 || uid == null || uid.length() == 0) {			
			return "";
		}

		return uid + "_" + stid;
	}
	
	public final long getTime() { return id; }
	
	/**
	 * Keeps the current sourceId while replacing the comment list, count and permission.
	 */
	public final void setComments(Vector comments, int count, boolean allowed) {
		this.setItemsAndSource(comments, count, allowed, this.sourceId);
	}
	
	public final void setItemsAndSource(Vector comments, int count, boolean allowed, String sourceId) {
		// The caller's Vector is stored by reference, and the count is not checked against its
		// size.
		this.comments = comments;
		this.commentCount = count;
		this.commentsAllowed = allowed;
		this.sourceId = sourceId;
	}
	
	public final void addComment(StreamComment message) {
		// The newest comment goes to index 0, so the list reads newest first.
		comments.insertElementAt(message, 0);
		commentCount++;
	}

	public final boolean canComment() { return commentsAllowed; }
	public final int getCommentCount() { return commentCount; }
	public final Vector getComments() { return comments; }
	
	public final void setLikes(Vector likes, int count, boolean allowed) {
		this.likes = likes;
		this.likeCount = count;
		this.likesAllowed = allowed;
	}
	
	public final void addLike(String data) {
		Hashtable hash = new Hashtable();
		// The new like is built from an empty Hashtable and placed at the front of the list.
		LikeEntry object = new LikeEntry(hash);
        likes.insertElementAt(object, 0);
        likeCount++;
	}
	
	public final void removeLike(String uid, boolean recurse) {
        LikeEntry data; 
		Enumeration enumeration = likes.elements();
		while(enumeration.hasMoreElements()) { 
			data = (LikeEntry)enumeration.nextElement();
			// Removes only the first entry whose uid matches or is empty, and returns at once, so
			// the enumeration never continues over the changed Vector.
			if (data.getUid().equals(uid) || data.getUid().equals("")) {
				likes.removeElement(data);
				likeCount--;
			    return;
			}
		} 
	}
	
	public final boolean canLike() { return likesAllowed; }
	public final int getLikeCount() { return likeCount; }
	public final Vector getLikes() { return likes; }

	/**
	 * Items match when uid, message and id agree and both comment and like lists are null
	 * together, or have equal sizes and equal counts; list contents are not compared.
	 */
	public final boolean isSameAs(FeedItem other) {
		boolean result = equalsProperty(this, other, "uid");
	    result = result && equalsProperty(this, other, "message");
	    result = result && id == ((PropertyBag)other).id;

	    boolean b = comments == null && other.comments == null || comments != null && other.comments != null && comments.size() == other.comments.size() && commentCount == other.commentCount;
	    result = result && b;
	    
	    b = likes == null && other.likes == null || likes != null && other.likes != null && likes.size() == other.likes.size() && likeCount == other.likeCount;
	    result = result && b;
		
		return result;
	}

	public final boolean equals(Object other) { return super.equals(other); }
	/**
	 * Every instance hashes to 2, so all items fall into one bucket in hash-based collections.
	 */
	public final int hashCode() { return 2; }
	
	public final String getAuthorId() { return getUid(); }
	public final String getText() { return getMessage(); }
}
