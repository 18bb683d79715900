/*
 * Fetches a photo's comments with the facebook.photos.getComments call, builds a comment for each
 * photo_comment element and keeps them sorted by timestamp. Each sender comes from the session's
 * friend store when possible, or else from a new user holding only the uid. Senders whose name is
 * still empty are looked up in one batch through resolveUsers. The listener is notified at the end
 * whether or not the request succeeded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PhotoCommentsLoader extends ApiRequest {
    /**
     * Kept in ascending timestamp order, with equal timestamps in arrival order.
     */
    public Vector comments = new Vector();
    private String photoId = null;

    public PhotoCommentsLoader(RequestStatusListener listener, String photoId) {
        this.listener = listener;
        this.photoId = photoId;
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.photos.getComments");
        params.put("pid", photoId);

        ApiResponse response = new ApiResponse();
        // Any non-zero result code stays in errorCode and skips parsing.
        errorCode = sendRequest(params, response, 3);

        if (errorCode == 0 && response.getName()
                .equalsIgnoreCase("photos_getComments_response")) {
            for (int i = 0; i < response.getChildCount(); i++) {
                ApiResponse child = response.getChild(i);

                if (child != null
                        && child.getName().equalsIgnoreCase("photo_comment")) {
                    // The cast requires parser type 7 to yield a PhotoComment; null results are
                    // skipped.
                    PhotoComment comment = (PhotoComment) ResponseFactory.getInstance()
                            .parseResponse(7, child);

                    if (comment != null) {
                        FacebookUser user = null;
                        FriendStore helper = SessionHandler.getInstance()
                                .getHelper();

                        if (helper != null) {
                            user = helper.get(comment.getFrom(), false);
                        }

                        // A fallback user from parser type 1 with only the uid set; if its name is
                        // empty, the batch lookup below picks it up.
                        if (user == null) {
                            user = (FacebookUser) ResponseFactory.getInstance()
                                    .parseResponse(1, null);
                            user.setUid(comment.getFrom());
                        }

                        comment.sender = user;
                        addSortedComment(comment);
                    }
                }
            }
        }

        // Covers fallback users and any stored users that have an empty name.
        StringList userIds = new StringList();
        Enumeration commentEnum = comments.elements();

        while (commentEnum.hasMoreElements()) {
            PhotoComment post = (PhotoComment) commentEnum.nextElement();
            if (post.sender.getName(false).length() == 0) {
                userIds.add(post.sender.getUid());
            }
        }

        if (userIds.items.size() > 0) {
            Hashtable resolved = new Hashtable();

            // If resolution fails, or a uid is missing from the result, that sender keeps its
            // current user.
            if (resolveUsers(userIds, resolved, false, false) == 0) {
                commentEnum = comments.elements();

                while (commentEnum.hasMoreElements()) {
                    PhotoComment post = (PhotoComment) commentEnum.nextElement();

                    if (post.sender.getName(false).length() == 0) {
                        FacebookUser user = (FacebookUser) resolved.get(post.sender.getUid());
                        if (user != null) {
                            post.sender = user;
                        }
                    }
                }
            }
        }

        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /**
     * Linear insertion before the first strictly later comment: timestamps 10, 20, 30 and a new 20
     * insert at index 2. An empty list, or no later comment, appends the new one.
     */
    private void addSortedComment(PhotoComment newComment) {
        boolean added = false;

        if (comments.size() > 0) {
            for (int i = 0; !added && i < comments.size(); i++) {
                PhotoComment existing = (PhotoComment) comments.elementAt(i);

                if (existing.getTimestamp() > newComment.getTimestamp()) {
                    comments.insertElementAt(newComment, i);
                    added = true;
                }
            }
        }

        if (!added) {
            comments.addElement(newComment);
        }
    }
}
