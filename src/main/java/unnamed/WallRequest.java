/*
 * Fetches up to 20 wall posts for uid, optionally filtered by uidFrom, and attaches an author to
 * each. Authors come from the friend store or, failing that, a placeholder holding only the uid.
 * Authors whose name is still empty are then replaced, either by the session user for the
 * signed-in uid or through a batched user lookup. The listener is notified once at the end,
 * whatever the outcome.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class WallRequest extends ApiRequest {
    public Vector wallPosts;
    private int limit;
    private String uid;
    private String uidFrom;

    public WallRequest(final RequestStatusListener listener, final String uid, final String uidFrom) {
        this.wallPosts = new Vector();
        super.listener = listener;
        this.uid = uid;
        this.uidFrom = uidFrom;
        // Both bounds are 20, so limit is always 20.
        this.limit = Math.min(20, 20);
    }

    public final void execute() {
        final Hashtable<String, String> hashtable;
        (hashtable = new Hashtable<String, String>()).put("method", "facebook.wall.get");
        hashtable.put("uid", this.uid);
        hashtable.put("start", "" + 0);
        hashtable.put("limit", "" + this.limit);
        if (this.uidFrom != null && this.uidFrom.length() > 0) {
            hashtable.put("uid_from", this.uidFrom);
        }
        final ApiResponse response = new ApiResponse();
        super.errorCode = this.sendRequest(hashtable, response, 3);
        // Posts are parsed only for a successful call whose reply method is wall_get_response;
        // otherwise no posts are added.
        if (super.errorCode == 0 && response.getMethod().equalsIgnoreCase("wall_get_response")) {
            for (int i = 0; i < response.getCount(); ++i) {
                final ApiResponse node = response.getItem(i);
                Message post;
                if ((post = (Message) ResponseFactory.getInstance().parseResponse(17, node)) != null) {
                    FacebookUser author = null;
                    final FriendStore helper = SessionHandler.getInstance().getHelper();
                    if (helper != null) {
                        author = helper.get(post.getFrom(), false);
                    }
                    // A missing store or unknown author yields a fresh user with only the uid set,
                    // and the name pass below resolves it if its name is empty.
                    if (author == null) {
                        (author = (FacebookUser) ResponseFactory.getInstance().parseResponse(1, null)).setUid(post.getFrom());
                    }
                    post.entry = author;
                    this.wallPosts.addElement(post);
                }
            }
        }
        FacebookUser sessionInfo = null;
        try {
            sessionInfo = SessionHandler.getInstance().getSessionInfo();
        }
        catch (ApiException ex) {}
        // Missing session info sets errorCode to 1 even after a successful fetch, but the posts
        // already collected are kept and still delivered.
        if (sessionInfo == null || sessionInfo.getUid().length() == 0) {
            super.errorCode = 1;
        }
        String myUid = (sessionInfo != null) ? sessionInfo.getUid() : null;
        // collect authors whose names are still missing
        final StringList list = new StringList();
        final Enumeration<Message> elements = this.wallPosts.elements();
        while (elements.hasMoreElements()) {
            final Message message;
            if ((message = elements.nextElement()) != null && message.entry != null && message.entry.getName(false).length() == 0) {
                // The signed-in user's own posts take the session user directly instead of being
                // looked up.
                if (myUid != null && message.entry.getUid().equalsIgnoreCase(myUid)) {
                    message.entry = sessionInfo;
                }
                else {
                    list.add(message.entry.getUid());
                }
            }
        }
        if (list.items.size() > 0) {
            final Hashtable users = new Hashtable();
            // A lookup result is applied only when the call returns 0; authors absent from the
            // result keep their nameless entry.
            if (this.lookupUsers(list, users, false, false) == 0) {
                final Enumeration<Message> posts = this.wallPosts.elements();
                while (posts.hasMoreElements()) {
                    Message post;
                    FacebookUser user;
                    if ((post = posts.nextElement()) != null && post.entry != null && post.entry.getName(false).length() == 0 && (user = (FacebookUser) users.get(post.entry.getUid())) != null) {
                        post.entry = user;
                    }
                }
            }
        }
        if (super.listener != null) {
            super.listener.onLoaded(this);
        }
    }
}
