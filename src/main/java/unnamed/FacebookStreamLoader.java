/*
 * Loads the news-feed stream, turns each post into a FeedPost, and can write posts back out as a
 * response tree. sendRequest takes a cached tree or a fresh network reply and then follows one of
 * two paths. The default path reads the whole parsed reply and collects posts. The legacy path
 * cuts the profiles, albums and posts sections out of the raw text and streams the posts through
 * the ParseHandler callbacks, passing each post to onItem once its closing tag arrives. All posts
 * share profilesById and albumsById, which registerProfiles and registerAlbums fill from the same
 * reply.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FacebookStreamLoader extends NotifyingItem implements ParseHandler {

    protected int limit;
    protected boolean useCache;
    /**
     * Posts in the order they were built; both paths fill it and getStreamPosts returns it.
     */
    protected Vector streamPosts = new Vector();
    /**
     * Given by reference to every FeedPost built here, so entries added after a post is built are
     * still visible to it.
     */
    private Hashtable profilesById = new Hashtable();
    private Hashtable albumsById = new Hashtable();
    /**
     * Nesting level while streaming: 1 for the posts element and 2 for each stream_post inside it.
     */
    private int depth = 0;
    /**
     * pendingPost is the stream_post node being filled, currentNode is where the next element
     * attaches, and rootNode holds the tree built from a legacy reply.
     */
    private ApiResponse pendingPost = null, currentNode = null, rootNode = null;
    protected boolean legacyFormat = false;
    private boolean refreshOnEnd;

    public FacebookStreamLoader(RequestStatusListener listener, int limit, boolean useCache, boolean refreshOnEnd, boolean legacyFormat) {
        this.listener = listener;
        // Legacy mode is taken only when it is requested and the listener is a ResultHandler;
        // otherwise the flag stays false.
        if (legacyFormat && (listener instanceof ResultHandler))
            this.legacyFormat = true;
        // The request limit is capped at 50, so 80 becomes 50. The cache key on the next line
        // still uses the uncapped value.
        this.limit = Math.min(50, limit);
        this.useCache = useCache;
        this.refreshOnEnd = refreshOnEnd;
        setCacheKey(Integer.toString(limit)); //use the fetch limit as a token
        initRequest();
    }

    public void execute() {
        // Builds the stream.get call with the capped limit and the nf filter, then runs it through
        // sendRequest.
        Hashtable args = new Hashtable();
        args.put("method", "facebook.stream.get");
        args.put("limit", new StringBuffer().append("").append(limit).toString());
        args.put("filter_key", "nf");
        sendRequest(args);
    }

    protected final void sendRequest(Hashtable args) {
        beginRequest();
        ApiResponse root = null;
        PackedResource resource = null;
        // A cache hit skips the network and counts as success with errorCode 0.
        if (useCache) {
            resource = loadFromCache();
        }
        if (resource == null) {
            root = new ApiResponse();
            errorCode = sendRequest(args, root, 3, !legacyFormat);
        } else {
            root = resource;
            fromCache = true;
            errorCode = 0;
        }
        // Progress is reported as 80 after fetching, 90 after the legacy side sections, and 100 at
        // the end.
        reportProgress(80);
        if (legacyFormat) {
            if (errorCode == 0) {
                // Cached legacy data is already a tree, so posts are built from it directly.
                // Profiles and albums are registered before any post reaches onItem.
                if (resource != null) {
                    registerProfiles(resource.findChild("profiles"));
                    registerAlbums(resource.findChild("albums"));
                    if (cancelled) {
                        // 2004 marks a cancelled load.
                        errorCode = 2004;
                    } else {
                        ApiResponse posts = resource.findChild("posts");
                        if (posts != null) {
                            for (int i = 0, n = posts.getChildCount(); i < n; i++) {
                                if (cancelled) {
                                    errorCode = 2004;
                                    break;
                                }
                                addPost(buildPost(posts.getChild(i)));
                                // Pauses 10 ms after each post; an interrupt or other exception
                                // during the pause is ignored.
                                try {
                                    Thread.sleep(10);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                } else if (responseData != null) {
                    // A fresh legacy reply is handled as raw text: profiles and albums are parsed
                    // from their own slices before the posts.
                    String content = new String(responseData);
                    ApiResponse profileResult = parseProfiles(content),
                            albumResult = parseAlbums(content);
                    reportProgress(90);
                    // On cancel the listener is told and the method returns early, skipping the
                    // final progress report.
                    if (cancelled) {
                        errorCode = 2004;
                        if (listener != null) {
                            listener.onLoaded(this);
                        }
                        return;
                    }
                    // rootNode collects the side sections. Setting currentNode to it makes the
                    // streamed posts element attach as its child.
                    rootNode = new ApiResponse();
                    if (profileResult != null)
                        rootNode.addChild(profileResult);
                    if (albumResult != null)
                        rootNode.addChild(albumResult);
                    currentNode = rootNode;
                    parsePosts(content);
                }
            }
        } else {
            // Only a reply whose root is stream_get_response is read; anything else leaves
            // streamPosts empty but still notifies the listener.
            if (errorCode == 0 && root.getName().equalsIgnoreCase("stream_get_response")) {
                // A fresh reply is passed to deliver before its posts are built; a cached one
                // never is.
                if (resource == null && refreshOnEnd) {
                    deliver(root);
                }
                ApiResponse posts = root.findChild("posts"),
                        profiles = root.findChild("profiles"),
                        albums = root.findChild("albums");
                if (posts != null) {
                    for (int i = 0; i < posts.getChildCount(); i++) {
                        FeedPost t;
                        // Posts that fail to build are skipped, and on this path none are sent to
                        // onItem.
                        if ((t = buildPost(posts.getChild(i))) != null) {
                            streamPosts.addElement(t);
                        }
                    }
                }
                // The tables are filled after the posts are built, and those posts still see the
                // entries because they hold the same Hashtable objects.
                registerProfiles(profiles);
                registerAlbums(albums);
            }
        }
        reportProgress(100);
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /**
     * Cuts from the first albums list tag to the first closing tag after it and parses only that
     * slice; any parse error gives null. If the opening tag is missing, indexOf treats the -1
     * start as 0, and the startIndex test rejects the slice.
     */
    private ApiResponse parseAlbums(String content) {
        int startIndex = content.indexOf("<albums list=\"true\""),
                endIndex = content.indexOf("</albums>", startIndex);
        if (startIndex != -1 && endIndex != -1) {
            String albumData = content.substring(startIndex, endIndex + "</albums>".length());
            ByteArrayInputStream reader = new ByteArrayInputStream(albumData.getBytes());
            try {
                ApiResponse result = new ResponseParser().parse(reader, 100, this);
                registerAlbums(result);
                return result;
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Uses the same slicing as parseAlbums, for the profiles section; profiles parsed here are
     * also registered.
     */
    private ApiResponse parseProfiles(String content) {
        int startIndex = content.indexOf("<profiles list=\"true\""),
                endIndex = content.indexOf("</profiles>", startIndex);
        if (startIndex != -1 && endIndex != -1) {
            String profileData = content.substring(startIndex, endIndex + "</profiles>".length());
            ByteArrayInputStream reader = new ByteArrayInputStream(profileData.getBytes());
            try {
                ApiResponse result = new ResponseParser().parse(reader, 100, this);
                registerProfiles(result);
                return result;
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Unlike the side sections, the posts slice is parsed through this object's callbacks, so
     * posts are built while the text is read.
     */
    private void parsePosts(String content) {
        int startIndex = content.indexOf("<posts list=\"true\""),
                endIndex = content.indexOf("</posts>", startIndex);
        if (endIndex != -1) {
            // extend to the last closing posts tag
            int tmp;
            // With closing tags at 500 and 900, endIndex moves from 500 to 900, and the loop stops
            // when no later tag is found.
            while ((tmp = content.indexOf("</posts>", endIndex + "</posts>".length())) > 0) {
                endIndex = tmp;
            }
        }
        if (startIndex != -1 && endIndex != -1) {
            String postData = content.substring(startIndex, endIndex + "</posts>".length());
            ByteArrayInputStream reader = new ByteArrayInputStream(postData.getBytes());
            try {
                // Errors are swallowed here, including the one thrown from the callbacks on
                // cancel; endDocument handles delivery when parsing completes.
                new ResponseParser().parse(reader, this);
            } catch (Exception ignore) {
            }
        } else if (refreshOnEnd) {
            deliver(rootNode);
        }
    }

    /**
     * Builds a FeedPost through the response factory, attaches the shared lookup tables, and adds
     * comment and like lists. Returns null if the factory returns null or throws.
     */
    private FeedPost buildPost(ApiResponse postData) {
        if (postData == null) {
            return null;
        }
        FeedPost post;
        try {
            if ((post = (FeedPost) ResponseFactory.getInstance().parseResponse(2, postData)) == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        post.profilesById = profilesById;
        post.albumsById = albumsById;
        ApiResponse commentData;
        if ((commentData = postData.findChild("comments")) != null) {
            Vector comments = new Vector();
            ApiResponse canPost = commentData.findChild("can_post"),
                    count = commentData.findChild("count"),
                    commentList = commentData.findChild("comment_list");
            if (commentList != null) {
                for (int i = 0; i < commentList.getChildCount(); i++) {
                    ApiResponse commentItem = commentList.getChild(i);
                    StreamComment parsedComment;
                    if ((parsedComment = (StreamComment) ResponseFactory.getInstance().
                            parseResponse(18, commentItem)) != null) {
                        // Inserting at index 0 reverses the order, so the last comment in the
                        // reply comes first.
                        comments.insertElementAt(parsedComment, 0);
                    }
                }
            }
            // A missing or empty count falls back to the number of parsed comments, so three
            // parsed comments with no count give 3.
            int commentCount = count != null && count.getText().length() > 0
                    ? Integer.parseInt(count.getText()) : comments.size();
            // Posting is allowed only when can_post is present, non-empty and not "0".
            if (canPost == null || canPost.getText().length() <= 0
                    || canPost.getText().equalsIgnoreCase("0")) {
                post.setComments(comments, commentCount, false);
            } else {
                post.setComments(comments, commentCount, true);
            }
        }
        ApiResponse likeData;
        if ((likeData = postData.findChild("likes")) != null) {
            Vector likes = new Vector();
            Hashtable friendTracker = new Hashtable();
            ApiResponse canLike = likeData.findChild("can_like"),
                    count = likeData.findChild("count");
            // Like entries are gathered only when count is non-empty and not "0".
            if (count != null && count.getText().length() > 0
                    && !count.getText().equalsIgnoreCase("0")) {
                ApiResponse userLikes;
                LikeEntry ownLike;
                // If the current user liked the post, an entry built from no data is listed first
                // and tracked under that user's id. If the id can't be read, the entry is still
                // listed.
                if ((userLikes = likeData.findChild("user_likes")) != null
                        && userLikes.getText().length() > 0 && !userLikes.getText().equalsIgnoreCase("0")
                        && (ownLike = (LikeEntry) ResponseFactory.getInstance().
                        parseResponse(21, null)) != null) {
                    try {
                        friendTracker.put(SessionHandler.getInstance().getUserId(), ownLike);
                    } catch (ApiException e) {
                    }
                    likes.addElement(ownLike);
                }
                ApiResponse friends;
                // All friends are added, and friendTracker records their ids.
                if ((friends = likeData.findChild("friends")) != null && friends.getChildCount() > 0) {
                    for (int i = 0; i < friends.getChildCount(); i++) {
                        ApiResponse friendItem = friends.getChild(i);
                        LikeEntry friend;
                        if ((friend = (LikeEntry) ResponseFactory.getInstance().
                                parseResponse(21, friendItem)) != null) {
                            friendTracker.put(friend.getUid(), friend);
                            likes.addElement(friend);
                        }
                    }
                }
                ApiResponse sample;
                if ((sample = likeData.findChild("sample")) != null && sample.getChildCount() > 0) {
                    for (int i = 0; i < sample.getChildCount(); i++) {
                        ApiResponse sampleItem = sample.getChild(i);
                        LikeEntry sampleFriend;
                        if ((sampleFriend = (LikeEntry) ResponseFactory.getInstance().
                                parseResponse(21, sampleItem)) != null
                                && !friendTracker.containsKey(sampleFriend.getUid())) {
                            friendTracker.put(sampleFriend.getUid(), sampleFriend);
                            likes.addElement(sampleFriend);
                        }
                    }
                }
            }
            // As with comments, the stated count wins over the list size, so count 40 with 3
            // entries keeps 40.
            int countNum = count != null && count.getText().length() > 0 ? Integer.parseInt(count.getText()) : likes.size();
            if (canLike == null || canLike.getText().length() <= 0 || canLike.getText().equalsIgnoreCase("0")) {
                post.setLikes(likes, countNum, false);
            } else {
                post.setLikes(likes, countNum, true);
            }
        }
        return post;
    }

    /**
     * Turns each profile child into a FacebookUser keyed by uid, so a repeated uid overwrites the
     * earlier one. Each user is also handed to the session's FriendStore when one exists.
     */
    private void registerProfiles(ApiResponse data) {
        if (data != null) {
            FriendStore helper = SessionHandler.getInstance().getHelper();
            for (int i = 0; i < data.getChildCount(); i++) {
                ApiResponse profileData = data.getChild(i);
                FacebookUser profileUser;
                if ((profileUser = (FacebookUser) ResponseFactory.getInstance().parseResponse(19,
                        profileData)) != null) {
                    profilesById.put(profileUser.getUid(), profileUser);
                    if (helper != null) {
                        helper.storeDefault(profileUser, false, false);
                    }
                }
            }
        }
    }

    /**
     * Keys albums by album id; children the factory rejects are skipped.
     */
    private void registerAlbums(ApiResponse data) {
        if (data != null) {
            for (int i = 0; i < data.getChildCount(); i++) {
                ApiResponse albumData = data.getChild(i);
                Album album;
                if ((album = (Album) ResponseFactory.getInstance().parseResponse(20, albumData)) != null) {
                    albumsById.put(album.getId(), album);
                }
            }
        }
    }

    // hands a post read from the stream to the listener as soon as it is complete
    private void addPost(FeedPost post) {
        // Null posts, which come from failed builds, are dropped without notifying anyone.
        if (post != null) {
            streamPosts.addElement(post);
            onItem(post);
        }
    }

    public final Vector getStreamPosts() {
        return streamPosts;
    }

    /**
     * Rebuilds a stream_get_response tree from posts and passes it to deliver. The profile and
     * album tables come from the first post, since all posts built here share them. With a null or
     * empty vector the three sections are still written, empty.
     */
    public final void writeResponse(Vector vector) {
        Hashtable profileTable = null, albumTable = null;
        if (vector != null && vector.size() > 0) {
            profileTable = ((FeedPost) vector.firstElement()).profilesById;
            albumTable = ((FeedPost) vector.firstElement()).albumsById;
        }
        ApiResponse root = new ApiResponse();
        root.tag = "stream_get_response";
        ApiResponse profiles = new ApiResponse("profiles", root),
                albums = new ApiResponse("albums", root),
                posts = new ApiResponse("posts", root);
        if (profileTable != null) {
            for (Enumeration e = profileTable.keys(); e.hasMoreElements();) {
                String id = (String) e.nextElement();
                FacebookUser profileUser = (FacebookUser) profileTable.get(id);
                ApiResponse profile = new ApiResponse("profile", profiles),
                        uid = new ApiResponse("id", profile);
                uid.text = id;
                profile.addChild(uid);
                String fullName;
                // Optional fields are written only when non-empty, while id is always written.
                if (((fullName = profileUser.getName(true)) != null) && (fullName.length() > 0)) {
                    ApiResponse name = new ApiResponse("name", profile);
                    name.text = fullName;
                    profile.addChild(name);
                }
                String pic;
                if ((pic = profileUser.getPicSquare()) != null && pic.length() > 0) {
                    ApiResponse picSquare = new ApiResponse("pic_square", profile);
                    picSquare.text = pic;
                    profile.addChild(picSquare);
                }
                String url;
                if ((url = profileUser.getUrl()) != null && url.length() > 0) {
                    ApiResponse profileUrl = new ApiResponse("url", profile);
                    profileUrl.text = url;
                    profile.addChild(profileUrl);
                }
                profiles.addChild(profile);
            }
        }
        root.addChild(profiles);
        if (albumTable != null) {
            for (Enumeration e = albumTable.keys(); e.hasMoreElements();) {
                String aid = (String) e.nextElement();
                Album album = (Album) albumTable.get(aid);
                ApiResponse albumNode = new ApiResponse("album", albums),
                        id = new ApiResponse("aid", albumNode);
                id.text = aid;
                albumNode.addChild(id);
                String albumName;
                if ((albumName = album.getName()) != null && albumName.length() > 0) {
                    ApiResponse name = new ApiResponse("name", albumNode);
                    name.text = albumName;
                    albumNode.addChild(name);
                }
                String subjId;
                if ((subjId = album.getSubjectId()) != null && subjId.length() > 0) {
                    ApiResponse subject = new ApiResponse("subj_id", albumNode);
                    subject.text = subjId;
                    albumNode.addChild(subject);
                }
                String coverPid;
                if ((coverPid = (String) album.properties.get("cover_pid")) != null
                        && coverPid.length() > 0) {
                    ApiResponse coverNode = new ApiResponse("cover_pid", albumNode);
                    coverNode.text = coverPid;
                    albumNode.addChild(coverNode);
                }
                String modified;
                if ((modified = (String) album.properties.get("modified")) != null
                        && modified.length() > 0) {
                    ApiResponse modifiedNode = new ApiResponse("modified", albumNode);
                    modifiedNode.text = modified;
                    albumNode.addChild(modifiedNode);
                }
                // size is always written, even when the count is 0.
                int count = album.getCount();
                ApiResponse photoCount = new ApiResponse("size", albumNode);
                photoCount.text = Integer.toString(count);
                albumNode.addChild(photoCount);
                albums.addChild(albumNode);
            }
        }
        root.addChild(albums);
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                FeedPost post = (FeedPost) vector.elementAt(i);
                ApiResponse streamPost = new ApiResponse("stream_post", posts);
                if (streamPost.attributes == null) {
                    streamPost.attributes = new Hashtable();
                }
                // Each post is marked with cached_xml="true" and gets one child for each entry in
                // its values table.
                streamPost.attributes.put("cached_xml", "true");
                Hashtable values = post.values;
                for (Enumeration e = values.keys(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    ApiResponse val = new ApiResponse(key, streamPost);
                    val.text = (String) values.get(key);
                    streamPost.addChild(val);
                }
                // Comment and like blocks are written when they are allowed or their count is
                // positive; a post with neither is stored without them.
                if (post.commentsAllowed || post.commentCount > 0) {
                    streamPost.addChild(StreamPostParser.buildComments(streamPost, post.commentCount,
                            post.commentsAllowed, post.comments));
                }
                if (post.likesAllowed || post.likeCount > 0) {
                    streamPost.addChild(StreamPostParser.buildLikes(streamPost, post.likeCount,
                            post.likesAllowed, post.likes));
                }
                posts.addChild(streamPost);
            }
        }
        root.addChild(posts);
        deliver(root);
    }

    /**
     * Delivers the streamed tree only when refreshOnEnd is set and there was no error. rootNode is
     * then dropped, so a later load starts a new tree.
     */
    public final void endDocument() {
        depth = 0;
        if (refreshOnEnd && rootNode != null && errorCode == 0) {
            deliver(rootNode);
        }
        rootNode = null;
    }

    public final void startDocument() {
        depth = 0;
    }

    public final void startElement(String tag, Hashtable attributes) {
        // Each callback first checks cancelled. On cancel it sets 2004, tells the listener and
        // throws to stop the parser.
        if (cancelled) {
            rootNode = null;
            errorCode = 2004;
            if (listener != null) {
                listener.onLoaded(this);
            }
            throw sneakyThrow(new Exception("Parsing cancelled."));
        } else {
            // New nodes hang under currentNode, and the first one becomes rootNode if none was
            // set.
            ApiResponse n = new ApiResponse(tag, currentNode);
            n.attributes = attributes;
            if (currentNode != null) {
                currentNode.addChild(n);
            }
            currentNode = n;
            if (rootNode == null) {
                rootNode = currentNode;
            }
            depth++;
            // A stream_post directly inside the top element is the post being collected.
            if (depth == 2 && tag.equalsIgnoreCase("stream_post")) {
                pendingPost = currentNode;
            }
        }
    }

    public final void characters(String content) {
        if (cancelled) {
            rootNode = null;
            errorCode = 2004;
            if (listener != null) {
                listener.onLoaded(this);
            }
            throw sneakyThrow(new Exception("Parsing cancelled."));
        } else {
            if (currentNode != null) {
                // Text replaces any earlier text on the open element rather than adding to it.
                currentNode.text = content;
            }
        }
    }

    public final void endElement(String tag) {
        if (cancelled) {
            rootNode = null;
            errorCode = 2004;
            if (listener != null) {
                listener.onLoaded(this);
            }
            throw sneakyThrow(new Exception("Parsing cancelled."));
        } else {
            depth--;
            if (currentNode != null) {
                currentNode = currentNode.parent;
            }
            // Returning to depth 1 means a whole stream_post has just closed, so it is built and
            // sent out. An error while building drops only that post.
            if (depth == 1) {
                if (tag != null && tag.equalsIgnoreCase("stream_post")) {
                    if (pendingPost != null) {
                        try {
                            reportProgress(100);
                            addPost(buildPost(pendingPost));
                        } catch (Exception ignore) {
                        }
                        pendingPost = null;
                    }
                }
            }
        }
    }

    // throws a checked exception out of the parser callbacks without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
