package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FeedItem extends PropertyBag implements ContentSource {
	public Vector items = new Vector();
	
	public Hashtable extras;
	
	private int	count = 0;
	
	public boolean hasMore = false;
	
	public Vector comments = new Vector();
	public int	 commentCount = 0;
	public boolean commentsLoaded = false;
	
	public String sourceId;

	public FeedItem(Hashtable hash) {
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
                values.put(key, value);
			}
			
			String t = (String) values.get("time");
			if (t.length() > 0) {
				try {
					id = Long.parseLong((String) values.get("time"));
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	public final void setTime(String t) { 
		try {
			id = Long.parseLong(t);
		} catch (NumberFormatException e) {}	
	}

	public final String getUid() { return (String)values.get("uid"); } 
	public final String getMessage() { return (String)values.get("message"); }
	public final String getStatusId() { return (String)values.get("status_id"); }
	
	public final String getName() {
		String stid = (String)values.get("status_id");
		String uid =  (String)values.get("uid");
		
		if (stid == null || stid.length() == 0 || uid == null || uid.length() == 0) {			
			return "";
		}

		return uid + "_" + stid;
	}
	
	public final long getTime() { return id; }
	
	public final void setItems(Vector items, int count, boolean hasMore) {
		this.setItemsAndSource(items, count, hasMore, this.sourceId);
	}
	
	public final void setItemsAndSource(Vector items, int count, boolean hasMore, String sourceId) {
		this.items = items;
		this.count = count;
		this.hasMore = hasMore;
		this.sourceId = sourceId;
	}
	
	public final void setListener(ChatMessage message) {
		items.insertElementAt(message, 0);
		count++;
	}

	public final boolean isLoaded() { return hasMore; }
	public final int getCount() { return count; }
	public final Vector getItems() { return items; }
	
	public final void setComments(Vector comments, int count, boolean isLoaded) {
		this.comments = comments;
		this.commentCount = count;
		this.commentsLoaded = isLoaded;
	}
	
	public final void setLabel(String data) {
		Hashtable hash = new Hashtable();
		UserRequest object = new UserRequest(hash);
        comments.insertElementAt(object, 0);
        commentCount++;
	}
	
	public final void setLabel(String uid, boolean recurse) {
        UserRequest data; 
		Enumeration enumeration = comments.elements();
		while(enumeration.hasMoreElements()) { 
			data = (UserRequest)enumeration.nextElement();
			if (data.getUid().equals(uid) || data.getUid().equals("")) {
				comments.removeElement(data);
				commentCount--;
			    return;
			}
		} 
	}
	
	public final boolean isSelected() { return commentsLoaded; }
	public final int getIndex() { return commentCount; }
	public final Vector getChildren() { return comments; }

	public final boolean isSameAs(FeedItem other) {
		boolean result = equalsProperty(this, other, "uid");
	    result = result && equalsProperty(this, other, "message");
	    result = result && id == ((PropertyBag)other).id;

	    boolean b = items == null && other.items == null || items != null && other.items != null && items.size() == other.items.size() && count == other.count;
	    result = result && b;
	    
	    b = comments == null && other.comments == null || comments != null && other.comments != null && comments.size() == other.comments.size() && commentCount == other.commentCount;
	    result = result && b;
		
		return result;
	}

	public final boolean equals(Object other) { return super.equals(other); }
	public final int hashCode() { return 2; }
	
	public final String getSubtitle() { return getUid(); }
	public final String getUrl() { return getMessage(); }
}
