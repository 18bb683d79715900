/*
 * Interface for a post-like item: id, author, text and timestamp, plus comment and like lists with
 * counts, permission checks and add or remove methods.
 */
package unnamed;

import java.util.Vector;

public interface ContentSource {
    String getPostId();

    void setComments(Vector items, int index, boolean refresh);

    void addComment(StreamComment message);

    boolean canComment();

    int getCommentCount();

    Vector getComments();

    boolean canLike();

    int getLikeCount();

    Vector getLikes();

    void addLike(String label);

    void removeLike(String label, boolean refresh);

    String getAuthorId();

    String getText();

    long getTimestamp();
}
