/*
 * Converts between ApiResponse trees and feed posts. parseStreamPost flattens a post element into
 * a Hashtable of non-empty strings for FeedPost, plus a Vector of ValueHolders for its media. It
 * reads either a cached copy, whose leaf children already carry the flat keys, or a server
 * element, whose tags it maps onto those keys. buildComments and buildLikes go the other way,
 * building comments and likes elements for a cached stream.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a stream_post element into a FeedPost, and writes comments and likes
 * back as elements for the cached copy of a stream.
 */
public final class StreamPostParser {

    private StreamPostParser() {
    }

    /** @return the post, or null if it has no id */
    public static FeedPost parseStreamPost(ApiResponse post) {
        Hashtable values = new Hashtable();
        Vector attachments = null;
        // In a cached copy the leaf names are the keys; elements with children, such as comments
        // or likes, and empty leaves are skipped.
        if ("true".equals(post.getProperty("cached_xml"))) {
            for (int i = 0; i < post.getChildCount(); i++) {
                ApiResponse child = post.getChild(i);
                if (child != null && child.getChildCount() == 0 && child.getText().length() > 0) {
                    values.put(child.getName(), child.getText());
                }
            }
        } else {
            // put skips missing and empty nodes, so every value in the table is a non-empty
            // string.
            put(values, "postid", post.getChild("post_id"));
            put(values, "actorid", post.getChild("actor_id"));
            put(values, "targetid", post.getChild("target_id"));
            put(values, "sourceid", post.getChild("source_id"));
            put(values, "viewerid", post.getChild("viewer_id"));
            put(values, "type", post.getChild("type"));
            put(values, "text", post.getChild("message"));
            put(values, "time", post.getChild("created_time"));
            ApiResponse attachment = post.getChild("attachment");
            if (attachment != null) {
                // The three writes share one key and empty nodes are skipped, so name wins over
                // caption and caption over description; a caption "x" with an empty name leaves
                // description "x".
                put(values, "description", attachment.getChild("description"));
                put(values, "description", attachment.getChild("caption"));
                put(values, "description", attachment.getChild("name"));
                put(values, "href", attachment.getChild("href"));
                put(values, "icon", attachment.getChild("icon"));
                ApiResponse media = attachment.getChild("media");
                for (int i = 0; media != null && i < media.getChildCount(); i++) {
                    ApiResponse item = media.getChild(i);
                    // Only stream_media children become attachments; other tags under media are
                    // ignored.
                    if (item == null || !item.getName().equals("stream_media")) {
                        continue;
                    }
                    ApiResponse src = item.getChild("src");
                    ApiResponse href = item.getChild("href");
                    // The first stream_media item creates the vector and supplies attachment_icon
                    // from its src.
                    if (attachments == null) {
                        attachments = new Vector();
                        put(values, "attachment_icon", src);
                    }
                    ValueHolder holder = new ValueHolder();
                    holder.setType(mediaType(item.getChild("type")));
                    // A missing href or src is stored as an empty string, not null.
                    holder.setKey(href == null ? "" : href.getText());
                    holder.setValue(src == null ? "" : src.getText());
                    attachments.addElement(holder);
                }
            }
        }
        String id = (String) values.get("postid");
        // Applies to both sources: a post with no postid is dropped along with any attachments
        // read.
        if (id == null || id.length() == 0) {
            return null;
        }
        FeedPost result = new FeedPost(values);
        // attachments stays null when no stream_media item was found.
        result.attachments = attachments;
        return result;
    }

    /** @return a comments element: can_post, count and the comment_list of the ChatMessages */
    public static ApiResponse buildComments(ApiResponse parent, int count, boolean canPost, Vector comments) {
        ApiResponse node = new ApiResponse("comments", parent);
        add(node, "can_post", canPost ? "1" : "0");
        add(node, "count", Integer.toString(count));
        ApiResponse list = new ApiResponse("comment_list", node);
        // Walks the vector from last to first, so comment_list holds the comments in reverse
        // order; a null vector starts at -1 and adds none. count is written as given, not from the
        // list length.
        for (int i = comments == null ? -1 : comments.size() - 1; i >= 0; i--) {
            Object item = comments.elementAt(i);
            if (item instanceof StreamComment) {
                StreamComment comment = (StreamComment) item;
                ApiResponse entry = new ApiResponse("comment", list);
                add(entry, "id", comment.getCid());
                add(entry, "fromid", comment.getFrom());
                add(entry, "text", comment.getText());
                add(entry, "time", Long.toString(comment.getTimestamp()));
                list.addChild(entry);
            }
        }
        node.addChild(list);
        return node;
    }

    /** @return a likes element: can_like, count, user_likes and the friends of the UserRequests */
    public static ApiResponse buildLikes(ApiResponse parent, int count, boolean canLike, Vector likes) {
        ApiResponse node = new ApiResponse("likes", parent);
        add(node, "can_like", canLike ? "1" : "0");
        add(node, "count", Integer.toString(count));
        String me = "";
        try {
            // If the session lookup throws, me stays empty and only likes with a missing uid count
            // as the user's.
            me = SessionHandler.getInstance().getUserId();
        } catch (Exception e) {
        }
        boolean mine = false;
        ApiResponse friends = new ApiResponse("friends", node);
        for (int i = 0; likes != null && i < likes.size(); i++) {
            Object item = likes.elementAt(i);
            if (item instanceof LikeEntry) {
                String uid = ((LikeEntry) item).getUid();
                // A like with no uid, or the user's own, sets user_likes instead of being listed
                // under friends.
                if (uid == null || uid.length() == 0 || uid.equals(me)) {
                    mine = true;
                } else {
                    add(friends, "uid", uid);
                }
            }
        }
        // user_likes is added before friends, so the children run can_like, count, user_likes,
        // friends.
        add(node, "user_likes", mine ? "1" : "0");
        node.addChild(friends);
        return node;
    }

    private static void put(Hashtable values, String key, ApiResponse node) {
        if (node != null && node.getText().length() > 0) {
            values.put(key, node.getText());
        }
    }

    private static void add(ApiResponse parent, String tag, String text) {
        ApiResponse node = new ApiResponse(tag, parent);
        // A null text becomes an empty string, so readers calling getText().length() get 0.
        node.text = text == null ? "" : text;
        parent.addChild(node);
    }

    // 1 photo, 2 video, 3 link, 4 music, 0 other
    private static int mediaType(ApiResponse type) {
        // A missing type node counts as other (0).
        String name = type == null ? "" : type.getText();
        if (name.equals("photo")) {
            return 1;
        } else if (name.equals("video")) {
            return 2;
        } else if (name.equals("link")) {
            return 3;
        } else if (name.equals("music")) {
            return 4;
        }
        return 0;
    }
}
