/*
 * Post contract that a post page reads and changes: its text, author, media, comments and likes
 * with their counts, and the adding and removing of likes and comments. PostRow implements it by
 * delegating to its FeedPost.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface PostSource {
    boolean canComment();

    Vector getComments();

    Hashtable getProfiles();

    void setProfiles(Hashtable paramsTable);

    String getText();

    long getTimestamp();

    String getAuthorPicture();

    String getLink();

    String[] getPhotoUrls();

    String getAuthorId();

    Vector getLikes();

    void addLike(String token);

    void removeLike(String token, boolean fromExpiry);

    boolean canLike();

    boolean isLikedByUser();

    void addComment(StreamComment callbackMessage);

    void setComments(Vector itemsVector);

    String getPostId();

    Album getAlbum();

    int getLikeCount();

    int getCommentCount();

    String getAuthorName();
}
