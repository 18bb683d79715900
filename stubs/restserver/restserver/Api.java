/*
 * Stand-in for Facebook's REST API (restserver.php), part of the REST server stand-in (see RestServer.java).
 *
 * Supported methods (the "method" parameter; the answer root is the name with '.' -> '_' plus "_response"):
 *   facebook.auth.login          email, password                      -> session_key, uid, expires, secret
 *   facebook.stream.get          limit, filter_key=nf | source_ids    -> posts, profiles, albums
 *   facebook.stream.getComments  post_id                              -> comment*
 *   facebook.stream.addComment   post_id, comment [, uid]             -> new comment id
 *   facebook.stream.addLike      post_id [, uid]                      -> 1
 *   facebook.stream.removeLike   post_id [, uid]                      -> 1
 *   facebook.stream.publish      message [, target_id]                -> new post id (own wall: also the status)
 *   facebook.users.setStatus     clear=1 | status                     -> 1
 *   facebook.users.getInfo       uids, fields                         -> user*
 *   facebook.users.getContactInfo uids | friends=1                    -> contact_info*
 *   facebook.friends.add         uid                                  -> 1
 *   facebook.friends.confirm     uid, confirm=1|0                     -> 1
 *   facebook.friends.areFriends  uids1, uids2                         -> friend_info*
 *   facebook.groups.join         gid, confirm=1|0                     -> 1
 *   facebook.events.rsvp         eid, rsvp_status                     -> 1
 *   facebook.pokes.get                                                -> poke*
 *   facebook.pokes.poke          uid                                  -> 1
 *   facebook.pokes.hide          uid                                  -> 1
 *   facebook.notifications.get                                        -> messages, pokes, friend_requests, group_invites, event_invites
 *   facebook.wall.get            uid [, start, limit, uid_from]       -> wallpost*
 *   facebook.wall.post           to, body                             -> 1
 *   facebook.mailbox.getThreads  [start, limit]                       -> thread*
 *   facebook.mailbox.getThread   tid [, start, limit]                 -> message*
 *   facebook.mailbox.reply       tid, body                            -> new message id
 *   facebook.mailbox.markRead    tid                                  -> 1
 *   facebook.photos.getAlbums    [uid] [, aids]                       -> album*
 *   facebook.photos.getComments  pid                                  -> photo_comment*
 *   facebook.photos.addComment   pid, body                            -> new comment id
 *   facebook.photos.upload       multipart file [, aid, caption]      -> pid, aid, owner, src, src_big, src_small, link, caption, created
 *   facebook.video.upload        multipart file [, title, description] -> vid, title, description, link
 *   facebook.fql.query           query                                -> rows (see Fql.java for the shapes)
 *   facebook.fql.multiquery      queries (JSON object name -> query)  -> fql_result*
 * Every call carries api_key=YOUR_API_KEY, v, sig and (except auth.login) session_key and call_id.
 * sig = md5 hex of the params but sig, sorted by key, as key=value concatenated, plus the secret
 * (YOUR_API_SECRET for auth.login, else the session secret from auth.login).
 * Errors: error_response{error_code, error_msg, request_args}: 3 unknown method, 100 missing/invalid
 * argument, 101 bad api_key, 102 bad or expired session, 104 bad signature, 120 bad album id,
 * 324 no upload file, 351 empty video, 353 no video file, 401 wrong email or password, 601 FQL not understood.
 */
package restserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import restserver.Data.Album;
import restserver.Data.Comment;
import restserver.Data.Event;
import restserver.Data.Group;
import restserver.Data.MailThread;
import restserver.Data.Message;
import restserver.Data.Photo;
import restserver.Data.Poke;
import restserver.Data.Post;
import restserver.Data.User;
import restserver.Data.Video;

final class Api {
    static final String API_KEY = "YOUR_API_KEY", APP_SECRET = "YOUR_API_SECRET";
    /**
     * stream.get writes each post's fields in this array's order, because postXml walks the array
     * it is given; a name postXml does not handle gives an empty element.
     */
    static final String[] POST_FIELDS = {"post_id", "viewer_id", "source_id", "type", "actor_id", "target_id",
            "message", "attachment", "comments", "likes", "created_time", "updated_time"};

    /**
     * One part of a multipart request body. Only a part with a non-null filename counts as an
     * uploaded file (see `file`).
     */
    static final class Upload {
        String name, filename, type;
        byte[] data;
    }

    /**
     * `code` becomes error_code and the message becomes error_msg in the error_response that
     * `call` builds.
     */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * `key` is the session_key the client sends, `secret` signs its calls, `uid` becomes `me`, and
     * `expired` makes `call` reject the key with 102.
     */
    static final class Session {
        String key, uid, secret;
        boolean expired;
    }

    final Data data;
    /**
     * Keyed by session key and kept in insertion order. `login` adds a new entry each time, and
     * nothing in this class removes one, so earlier sessions of a user stay usable.
     */
    final Map<String, Session> sessions = new LinkedHashMap<>();
    Runnable sessionsChanged; // set by RestServer when it keeps the sessions in a file
    /**
     * Prefix of the image and video URLs (pic, photoSrc, attachments); profile, album, photo and
     * video page links use fixed facebook.com URLs instead.
     */
    String base = "http://127.0.0.1";
    String me; // uid of the caller, set for each call
    /**
     * Used only by `hex` to make session keys and secrets.
     */
    private final Random random = new Random();

    Api(Data data) {
        this.data = data;
    }

    synchronized String call(Map<String, String> p, List<Upload> files) {
        // For example "facebook.stream.get" gives name "stream.get" and root
        // "stream_get_response". A method without the prefix is used as it stands, and a missing
        // one becomes "", which ends in the unknown-method error.
        String method = p.containsKey("method") ? p.get("method") : "";
        String name = method.startsWith("facebook.") ? method.substring("facebook.".length()) : method;
        String root = name.replace('.', '_') + "_response";
        try {
            // The order of checks decides which error the client sees: api_key (101) first, then
            // session (102), then signature (104). So a call with a bad session key and a bad sig
            // gets 102.
            if (!API_KEY.equals(p.get("api_key"))) {
                throw new Failure(101, "Invalid API key");
            }
            if (name.equals("auth.login")) {
                // There is no session yet, so auth.login is signed with the application secret.
                checkSig(p, APP_SECRET);
                return login(p, root);
            }
            // A missing session_key looks up null, finds no session and gives 102.
            Session s = sessions.get(p.get("session_key"));
            if (s == null || s.expired) {
                throw new Failure(102, "Session key invalid or no longer valid");
            }
            checkSig(p, s.secret);
            // `me` is set only after the signature passes and is not cleared afterwards. Every
            // handler and Fql read it as the caller.
            me = s.uid;
            switch (name) {
            case "stream.get": return streamGet(p, root);
            case "stream.getComments": return comments(post(p).comments, root, false);
            // `post(p)` looks up the same post_id twice: once for the comment list, once for the
            // id that prefixes the new comment id ("<post id>_<new id>").
            case "stream.addComment": return Xml.scalar(root, addComment(post(p).comments, post(p).id, req(p, "comment")));
            // Liking twice, or unliking a post that was not liked, still answers 1.
            case "stream.addLike": post(p).likes.add(me); return Xml.scalar(root, "1");
            case "stream.removeLike": post(p).likes.remove(me); return Xml.scalar(root, "1");
            case "stream.publish": return Xml.scalar(root, publish(p));
            case "users.setStatus": return setStatus(p, root);
            case "users.getInfo": return getInfo(p, root);
            case "users.getContactInfo": return contactInfo(p, root);
            case "friends.add": return friendsAdd(p, root);
            case "friends.confirm": return friendsConfirm(p, root);
            case "friends.areFriends": return areFriends(p, root);
            case "groups.join": return groupsJoin(p, root);
            case "events.rsvp": return eventsRsvp(p, root);
            case "pokes.get": return pokesGet(root);
            case "pokes.poke": return poke(p, root);
            case "pokes.hide": return pokeHide(p, root);
            case "notifications.get": return notifications(root);
            case "wall.get": return wallGet(p, root);
            case "wall.post": return wallPost(p, root);
            case "mailbox.getThreads": return threads(p, root);
            case "mailbox.getThread": return thread(p, root);
            case "mailbox.reply": return reply(p, root);
            // `thread` rejects threads the caller is not in. The caller's unread count for the
            // thread becomes 0.
            case "mailbox.markRead": thread(req(p, "tid")).unread.put(me, 0); return Xml.scalar(root, "1");
            case "photos.getAlbums": return albums(p, root);
            case "photos.getComments": return comments(photo(req(p, "pid")).comments, root, true);
            // The new photo comment's id is "<pid>_<new id>". `comments` later recovers the pid by
            // cutting this id at its last '_'.
            case "photos.addComment": return Xml.scalar(root, addComment(photo(req(p, "pid")).comments, req(p, "pid"), req(p, "body")));
            case "photos.upload": return photoUpload(p, files, root);
            case "video.upload": return videoUpload(p, files, root);
            // Fql gets this Api so it can use `me`, `data` and the XML helpers here.
            case "fql.query": return new Fql(this).query(req(p, "query"));
            case "fql.multiquery": return new Fql(this).multiquery(req(p, "queries"));
            default: throw new Failure(3, "Unknown method");
            }
        } catch (Failure f) {
            // For example, a call with api_key=X and method=m gives error_code 101, error_msg
            // "Invalid API key" and the args api_key then method, sorted by key. Every request
            // parameter is echoed, including sig.
            Xml x = new Xml("error_response", false).leaf("error_code", f.code).leaf("error_msg", f.getMessage());
            x.list("request_args");
            for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
                x.open("arg").leaf("key", e.getKey()).leaf("value", e.getValue()).close();
            }
            return x.done();
        }
    }

    // ---- session ----

    static String sign(Map<String, String> p, String secret) {
        // The parameters are sorted by key (String order, so upper case before lower case) and
        // concatenated without separators. For example {v=1.0, api_key=K, sig=S} gives
        // "api_key=Kv=1.0" plus the secret. The MD5 of that UTF-8 text is returned as 32 lowercase
        // hex digits.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sig")) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(secret);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // Masking with 15 strips the sign extension of negative bytes, so a byte of -1
                // gives "ff" and not a sign-extended value.
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this wraps a checked exception that the
            // standard JDK does not throw here.
            throw new IllegalStateException(e);
        }
    }

    private static void checkSig(Map<String, String> p, String secret) throws Failure {
        // A missing sig compares against null and fails, so it gives 104 like a wrong sig.
        if (!sign(p, secret).equals(p.get("sig"))) {
            throw new Failure(104, "Incorrect signature");
        }
    }

    private String login(Map<String, String> p, String root) throws Failure {
        // Both email and password are required (100 if missing or empty). Users are scanned in
        // `data.users` order and the first match wins. The email is compared ignoring case and the
        // password exactly. A user whose stored email or password is empty can never log in.
        String email = req(p, "email"), password = req(p, "password");
        for (User u : data.users.values()) {
            if (u.email.length() > 0 && u.email.equalsIgnoreCase(email) && u.password.length() > 0 && u.password.equals(password)) {
                Session s = new Session();
                s.uid = u.uid;
                // The key is 16 hex digits, then "-", then the uid (for example "…-42" for uid
                // 42). The secret is 32 hex digits. Both are new on every login.
                s.key = hex(8) + "-" + u.uid;
                s.secret = hex(16);
                sessions.put(s.key, s);
                // Lets the owner of this Api save the sessions after each login.
                if (sessionsChanged != null) {
                    sessionsChanged.run();
                }
                // expires 0 is always sent, and nothing in this class ever sets `expired`.
                return new Xml(root, false).leaf("session_key", s.key).leaf("uid", s.uid).leaf("expires", 0)
                        .leaf("secret", s.secret).done();
            }
        }
        throw new Failure(401, "Invalid username or password");
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            // nextInt(256) lies in 0..255, so `b >> 4` and `b & 15` each give one hex digit, two
            // digits per byte.
            int b = random.nextInt(256);
            sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    // ---- arguments ----

    static String req(Map<String, String> p, String key) throws Failure {
        // An absent or empty value gives error 100 naming the key. Handlers use this for arguments
        // they cannot do without.
        String v = p.get(key);
        if (v == null || v.length() == 0) {
            throw new Failure(100, "Invalid parameter: " + key);
        }
        return v;
    }

    private static int num(Map<String, String> p, String key, int dflt) throws Failure {
        String v = p.get(key);
        try {
            // A blank value gives the default; otherwise the value is trimmed and parsed, so " 20
            // " gives 20 and "x" gives 100. Negative numbers pass.
            return v == null || v.length() == 0 ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Failure(100, "Invalid parameter: " + key);
        }
    }

    User user(String uid) throws Failure {
        // Used where a uid from the request must name an existing user. Unknown uids give 100
        // instead of a null user.
        User u = data.user(uid);
        if (u == null) {
            throw new Failure(100, "Invalid parameter: unknown user " + uid);
        }
        return u;
    }

    private Post post(Map<String, String> p) throws Failure {
        // `req` reports a missing post_id first; a post_id that Data does not know gives 100 here.
        Post post = data.post(req(p, "post_id"));
        if (post == null) {
            throw new Failure(100, "Invalid parameter: unknown post " + p.get("post_id"));
        }
        return post;
    }

    private Photo photo(String pid) throws Failure {
        Photo ph = data.photos.get(pid);
        if (ph == null) {
            throw new Failure(100, "Invalid parameter: unknown photo " + pid);
        }
        return ph;
    }

    private MailThread thread(String tid) throws Failure {
        MailThread t = data.threads.get(tid);
        // A thread the caller does not take part in is reported as unknown, exactly like a missing
        // one.
        if (t == null || !t.participants.contains(me)) {
            throw new Failure(100, "Invalid parameter: unknown thread " + tid);
        }
        return t;
    }

    // ---- URLs ----

    String pic(String uid, String size) {
        return base + "/img/u/" + uid + "/" + size;
    }

    String photoSrc(String pid, String size) {
        return base + "/img/p/" + pid + "/" + size;
    }

    static String profileUrl(String uid) {
        return "http://www.facebook.com/profile.php?id=" + uid;
    }

    static String albumLink(Album a) {
        return "http://www.facebook.com/album.php?aid=" + a.aid + "&id=" + a.owner;
    }

    static String photoLink(Photo p) {
        return "http://www.facebook.com/photo.php?pid=" + p.pid + "&id=" + p.owner;
    }

    static String videoLink(String vid) {
        return "http://www.facebook.com/video/video.php?v=" + vid;
    }

    // ---- stream ----

    private String streamGet(Map<String, String> p, String root) throws Failure {
        // The default limit is 30. Without source_ids this builds the news feed; with source_ids,
        // only posts whose source is one of those ids.
        int limit = num(p, "limit", 30);
        String sources = p.get("source_ids");
        boolean feed = sources == null || sources.length() == 0;
        Set<String> wanted = new HashSet<>();
        if (feed) { // news feed: posts by or to me and my friends
            wanted.add(me);
            wanted.addAll(data.user(me).friends);
        } else {
            wanted.addAll(Data.list(sources));
        }
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(data.posts)) {
            // Posts are taken newest first until the limit is reached; the loop keeps running but
            // adds no more. In feed mode, a post also qualifies when a wanted user wrote it on
            // someone else's wall.
            if (list.size() < limit && (wanted.contains(post.source) || (feed && wanted.contains(post.actor)))) {
                list.add(post);
            }
        }
        Xml x = new Xml(root, false);
        // Linked sets drop duplicates and keep first-mention order, so each profile and album
        // appears once, in the order the posts bring them up.
        Set<String> people = new LinkedHashSet<>();
        Set<Album> albums = new LinkedHashSet<>();
        x.list("posts");
        for (Post post : list) {
            postXml(x, post, POST_FIELDS);
            people.add(post.actor);
            people.add(post.source);
            if (post.target != null) {
                people.add(post.target);
            }
            for (Comment c : lastComments(post)) {
                people.add(c.from);
            }
            people.addAll(post.likes);
            // An album is listed only when the post's photo still exists in `data.photos`.
            if (post.photo != null && data.photos.containsKey(post.photo)) {
                albums.add(data.albums.get(data.photos.get(post.photo).aid));
            }
        }
        // `close` ends the posts list before the profiles list opens; the same pattern separates
        // profiles from albums.
        x.close().list("profiles");
        for (String uid : people) {
            User u = data.user(uid);
            // Uids with no user behind them are left out of the profiles.
            if (u != null) {
                x.open("profile").leaf("id", u.uid).leaf("url", profileUrl(u.uid)).leaf("name", u.name)
                        .leaf("pic_square", pic(u.uid, "square")).leaf("type", "user").close();
            }
        }
        x.close().list("albums");
        for (Album a : albums) {
            albumXml(x, a);
        }
        return x.done();
    }

    static List<Post> newestFirst(Collection<Post> posts) {
        // The copy leaves the caller's collection untouched. List.sort is stable, so posts with
        // equal times keep their original relative order.
        List<Post> list = new ArrayList<>(posts);
        list.sort(Comparator.comparingLong((Post q) -> q.time).reversed());
        return list;
    }

    private static List<Comment> lastComments(Post post) { // the stream carries the two latest comments and the count
        // For example 5 comments give indices 3 and 4, 1 comment gives that one, and 0 comments
        // give an empty list. The result is a subList view of `post.comments`.
        int n = post.comments.size();
        return post.comments.subList(Math.max(0, n - 2), n);
    }

    void postXml(Xml x, Post post, String[] fields) {
        // Writes one stream_post with the given fields in the given order; an unknown name gives
        // an empty element of that name.
        x.open("stream_post");
        for (String f : fields) {
            switch (f) {
            case "post_id": x.leaf(f, post.id); break;
            case "viewer_id": x.leaf(f, me); break;
            case "source_id": x.leaf(f, post.source); break;
            case "type": x.leaf(f, post.type); break;
            case "actor_id": x.leaf(f, post.actor); break;
            case "target_id":
                if (post.target != null) {
                    x.leaf(f, post.target);
                }
                break;
            case "message": x.leaf(f, post.message); break;
            case "created_time": x.leaf(f, post.time); break;
            case "updated_time":
                // Uses the later of the post time and the time of the last comment in the list.
                // Comments are appended as they are added, so the last one is normally the newest.
                x.leaf(f, post.comments.isEmpty() ? post.time : Math.max(post.time, post.comments.get(post.comments.size() - 1).time));
                break;
            case "attachment": attachmentXml(x, post); break;
            case "comments":
                // can_remove is 1 only when the post is on the caller's own wall (source is `me`);
                // can_post is always 1.
                x.open("comments").leaf("can_remove", post.source.equals(me) ? 1 : 0).leaf("can_post", 1)
                        .leaf("count", post.comments.size()).list("comment_list");
                for (Comment c : lastComments(post)) {
                    x.open("comment").leaf("fromid", c.from).leaf("time", c.time).leaf("text", c.text).leaf("id", c.id).close();
                }
                x.close().close();
                break;
            case "likes": {
                x.open("likes").leaf("href", "http://www.facebook.com/social_graph.php?node_id=" + post.id + "&class=LikeManager")
                        .leaf("count", post.likes.size());
                // The caller is never listed. A liker who is the caller's friend goes under
                // "friends", anyone else under "sample". For example likes {me, A(friend), B} give
                // sample [B], friends [A] and user_likes 1.
                List<String> friends = new ArrayList<>(), others = new ArrayList<>();
                for (String uid : post.likes) {
                    if (!uid.equals(me)) {
                        (data.areFriends(me, uid) ? friends : others).add(uid);
                    }
                }
                x.list("sample");
                for (String uid : others) {
                    x.leaf("uid", uid);
                }
                x.close().list("friends");
                for (String uid : friends) {
                    x.leaf("uid", uid);
                }
                x.close().leaf("user_likes", post.likes.contains(me) ? 1 : 0).leaf("can_like", 1).close();
                break;
            }
            default: x.leaf(f, "");
            }
        }
        x.close();
    }

    private void attachmentXml(Xml x, Post post) {
        x.open("attachment");
        // A photo takes precedence over a video, a video over a link, and a post with none of
        // these gets only an empty description. A stale photo or video id counts as none.
        Photo ph = post.photo == null ? null : data.photos.get(post.photo);
        Video v = post.video == null ? null : data.videos.get(post.video);
        if (ph != null) {
            Album a = data.albums.get(ph.aid);
            x.list("media").open("stream_media").leaf("href", albumLink(a)).leaf("alt", ph.caption).leaf("type", "photo")
                    .leaf("src", photoSrc(ph.pid, "small"))
                    .open("photo").leaf("aid", ph.aid).leaf("pid", ph.pid).leaf("owner", ph.owner)
                    .leaf("index", data.photosOf(ph.aid).indexOf(ph) + 1).close().close().close();
            x.leaf("name", a.name).leaf("href", albumLink(a)).leaf("caption", ph.caption).leaf("description", "")
                    .leaf("icon", base + "/img/icon/photo/icon");
        } else if (v != null) {
            x.list("media").open("stream_media").leaf("href", videoLink(v.vid)).leaf("alt", v.title).leaf("type", "video")
                    .leaf("src", base + "/img/v/" + v.vid + "/normal")
                    .open("video").leaf("display_url", videoLink(v.vid)).leaf("source_url", base + "/video/" + v.vid)
                    .leaf("owner", v.owner).close().close().close();
            x.leaf("name", v.title).leaf("href", videoLink(v.vid)).leaf("caption", "").leaf("description", v.description)
                    .leaf("icon", base + "/img/icon/video/icon");
        } else if (post.linkHref != null) {
            // The caption keeps the host part of the href, the text between "://" and the next
            // "/". An href the pattern does not match is used unchanged.
            x.list("media").close().leaf("name", post.linkName).leaf("href", post.linkHref)
                    .leaf("caption", post.linkHref.replaceFirst("^\\w+://([^/]*).*$", "$1"))
                    .leaf("description", post.linkDescription).leaf("icon", base + "/img/icon/link/icon");
        } else {
            x.leaf("description", "");
        }
        x.close();
    }

    /**
     * One method serves both the stream and the photo comment shapes; `photo` picks the element
     * name and fields.
     */
    private String comments(List<Comment> list, String root, boolean photo) {
        Xml x = new Xml(root, true);
        for (Comment c : list) {
            if (photo) {
                // Photo comment ids are "<pid>_<n>" and pids themselves contain '_', so cutting at
                // the last '_' gives the pid. For example "5_12_30" gives pid "5_12".
                x.open("photo_comment").leaf("pid", c.id.substring(0, c.id.lastIndexOf('_'))).leaf("from", c.from)
                        .leaf("time", c.time).leaf("body", c.text).leaf("pcid", c.id).close();
            } else {
                x.open("comment").leaf("fromid", c.from).leaf("time", c.time).leaf("text", c.text).leaf("id", c.id).close();
            }
        }
        return x.done();
    }

    /**
     * Appends to the end of the list, so the list stays in posting order. lastComments and
     * updated_time depend on that order.
     */
    private String addComment(List<Comment> list, String parent, String text) {
        Comment c = new Comment();
        c.id = parent + "_" + data.newId();
        c.from = me;
        c.text = text;
        c.time = Data.now();
        list.add(c);
        return c.id;
    }

    Post newPost(String source, String message, String type) {
        // The id is "<caller>_<new id>", the caller is always the actor, and target stays null on
        // the caller's own wall. The post is added to `data.posts` and returned so the uploads can
        // attach a photo or video to it.
        Post post = new Post();
        post.id = me + "_" + data.newId();
        post.actor = me;
        post.source = source;
        post.target = source.equals(me) ? null : source;
        post.message = message;
        post.type = type;
        post.time = Data.now();
        data.posts.add(post);
        return post;
    }

    private String publish(Map<String, String> p) throws Failure {
        // A non-empty target_id must name a known user (100 otherwise); without one the post goes
        // on the caller's own wall with type "46", and on another wall with type "56".
        String target = p.containsKey("target_id") && p.get("target_id").length() > 0 ? user(p.get("target_id")).uid : me;
        Post post = newPost(target, req(p, "message"), target.equals(me) ? "46" : "56");
        if (target.equals(me)) {
            // Only an own-wall publish also becomes the caller's status, with the post's time.
            setStatus(post.message, post.time);
        }
        return post.id;
    }

    private void setStatus(String message, long time) {
        User u = data.user(me);
        u.status = message;
        u.statusTime = time;
        // Clearing (an empty message) also empties statusId; any other status gets a fresh id.
        u.statusId = message.length() > 0 ? data.newId() : "";
    }

    private String setStatus(Map<String, String> p, String root) throws Failure {
        // The status is cleared for clear=1 or clear=true. Otherwise status is required, and it is
        // also posted to the caller's own wall.
        if ("1".equals(p.get("clear")) || "true".equals(p.get("clear"))) {
            setStatus("", Data.now());
        } else {
            setStatus(newPost(me, req(p, "status"), "46").message, Data.now());
        }
        return Xml.scalar(root, "1");
    }

    // ---- users ----

    void userField(Xml x, User u, String f) {
        // Writes one user field as an element of the same name; names not handled here give an
        // empty element.
        switch (f) {
        case "uid": x.leaf(f, u.uid); break;
        case "name": x.leaf(f, u.name); break;
        // first_name is the text before the first space when that space is not at position 0. For
        // example "Ann Lee" gives "Ann", while "Ann" or " Ann" give the whole name.
        case "first_name": x.leaf(f, u.name.indexOf(' ') > 0 ? u.name.substring(0, u.name.indexOf(' ')) : u.name); break;
        case "last_name": x.leaf(f, u.lastName); break;
        case "pic_square": x.leaf(f, pic(u.uid, "square")); break;
        case "pic": x.leaf(f, pic(u.uid, "normal")); break;
        case "pic_small": x.leaf(f, pic(u.uid, "small")); break;
        case "pic_big": x.leaf(f, pic(u.uid, "big")); break;
        case "profile_url":
        case "url": x.leaf(f, profileUrl(u.uid)); break;
        case "profile_update_time": x.leaf(f, u.profileUpdateTime); break;
        case "status":
            x.open(f).leaf("message", u.status).leaf("time", u.statusTime).leaf("status_id", u.statusId).close();
            break;
        case "birthday": x.leaf(f, u.birthday); break;
        case "sex": x.leaf(f, u.sex); break;
        case "relationship_status": x.leaf(f, u.relationship); break;
        case "political": x.leaf(f, u.political); break;
        case "email": x.leaf(f, u.email); break;
        case "cell": x.leaf(f, u.cell); break;
        case "phone": x.leaf(f, u.phone); break;
        case "address": x.leaf(f, u.address); break;
        case "city": x.leaf(f, u.city); break;
        case "zip": x.leaf(f, u.zip); break;
        case "affiliations":
            x.list(f);
            for (String a : u.affiliations) {
                x.open("affiliation").leaf("name", a).close();
            }
            x.close();
            break;
        case "meeting_for":
            x.list(f);
            for (String a : u.meetingFor) {
                x.leaf("seeking", a);
            }
            x.close();
            break;
        case "meeting_sex":
            x.list(f);
            for (String a : u.meetingSex) {
                x.leaf("sex", a);
            }
            x.close();
            break;
        case "work_history":
            x.list(f);
            // The work history holds at most one entry, made from `u.work`; an empty work value
            // gives an empty list.
            if (u.work.length() > 0) {
                x.open("work_info").leaf("position", u.work).close();
            }
            x.close();
            break;
        default: x.leaf(f, "");
        }
    }

    private String getInfo(Map<String, String> p, String root) throws Failure {
        List<String> fields = Data.list(req(p, "fields"));
        // uid is written first for every user, so it is removed from the requested fields to avoid
        // writing it again.
        fields.remove("uid");
        Xml x = new Xml(root, true);
        for (String uid : Data.list(req(p, "uids"))) {
            User u = data.user(uid);
            // Unknown uids are skipped, so the answer can hold fewer users than were asked for.
            if (u != null) {
                x.open("user");
                userField(x, u, "uid");
                for (String f : fields) {
                    userField(x, u, f);
                }
                x.close();
            }
        }
        return x.done();
    }

    private String contactInfo(Map<String, String> p, String root) throws Failure {
        // friends=1 without a uids parameter lists the caller's friends; in every other case uids
        // is required. The fields are always this fixed set.
        Collection<String> uids = "1".equals(p.get("friends")) && !p.containsKey("uids") ? data.user(me).friends : Data.list(req(p, "uids"));
        Xml x = new Xml(root, true);
        for (String uid : uids) {
            User u = data.user(uid);
            if (u != null) {
                x.open("contact_info");
                for (String f : new String[] {"uid", "name", "last_name", "pic_square", "pic", "email", "cell", "phone", "address", "city", "zip", "url"}) {
                    userField(x, u, f);
                }
                x.close();
            }
        }
        return x.done();
    }

    // ---- friends, groups, events, pokes ----

    private String friendsAdd(Map<String, String> p, String root) throws Failure {
        User other = user(req(p, "uid"));
        User self = data.user(me);
        // Compares the User objects themselves; adding oneself gives 100.
        if (other == self) {
            throw new Failure(100, "Invalid parameter: uid is the caller");
        }
        // A pending request from the other user is accepted at once, making both friends.
        // Otherwise a request is added to the other user's list, unless the two are already
        // friends.
        if (self.requests.remove(other.uid)) { // they asked first: now friends
            data.makeFriends(me, other.uid);
        } else if (!self.friends.contains(other.uid)) {
            other.requests.add(me);
        }
        return Xml.scalar(root, "1");
    }

    private String friendsConfirm(Map<String, String> p, String root) throws Failure {
        String uid = user(req(p, "uid")).uid;
        // The request is removed in every case; confirm=1 makes them friends, and any other value,
        // or none, declines. Confirming a request that does not exist gives 100.
        if (!data.user(me).requests.remove(uid)) {
            throw new Failure(100, "Invalid parameter: no friend request from " + uid);
        }
        if ("1".equals(p.get("confirm"))) {
            data.makeFriends(me, uid);
        }
        return Xml.scalar(root, "1");
    }

    private String areFriends(Map<String, String> p, String root) throws Failure {
        // The two lists are compared pairwise, so for example uids1=a,b and uids2=c,d ask about
        // (a,c) and (b,d).
        List<String> a = Data.list(req(p, "uids1")), b = Data.list(req(p, "uids2"));
        if (a.size() != b.size()) {
            throw new Failure(100, "Invalid parameter: uids1 and uids2 differ in length");
        }
        Xml x = new Xml(root, true);
        for (int i = 0; i < a.size(); i++) {
            x.open("friend_info").leaf("uid1", a.get(i)).leaf("uid2", b.get(i)).leaf("are_friends", data.areFriends(a.get(i), b.get(i)) ? 1 : 0).close();
        }
        return x.done();
    }

    private String groupsJoin(Map<String, String> p, String root) throws Failure {
        Group g = data.groups.get(req(p, "gid"));
        if (g == null) {
            throw new Failure(100, "Invalid parameter: unknown group " + p.get("gid"));
        }
        // The invitation is removed in every case; the caller joins unless confirm is exactly "0",
        // so a missing confirm also joins.
        g.invited.remove(me);
        if (!"0".equals(p.get("confirm"))) {
            g.members.add(me);
        }
        return Xml.scalar(root, "1");
    }

    private String eventsRsvp(Map<String, String> p, String root) throws Failure {
        Event e = data.events.get(req(p, "eid"));
        String status = req(p, "rsvp_status");
        // Only attending, unsure and declined are accepted. A new rsvp replaces the caller's
        // earlier one and ends the invitation.
        if (e == null || !(status.equals("attending") || status.equals("unsure") || status.equals("declined"))) {
            throw new Failure(100, "Invalid parameter: eid or rsvp_status");
        }
        e.invited.remove(me);
        e.rsvp.put(me, status);
        return Xml.scalar(root, "1");
    }

    private List<Poke> pokesToMe() {
        // Visible pokes to the caller, newest first; hidden ones are left out.
        List<Poke> list = new ArrayList<>();
        for (Poke k : data.pokes) {
            if (k.to.equals(me) && !k.hidden) {
                list.add(k);
            }
        }
        list.sort(Comparator.comparingLong((Poke k) -> k.time).reversed());
        return list;
    }

    private String pokesGet(String root) {
        Xml x = new Xml(root, true);
        for (Poke k : pokesToMe()) {
            x.open("poke").leaf("uid", k.from).leaf("time", k.time).close();
        }
        return x.done();
    }

    private String poke(Map<String, String> p, String root) throws Failure {
        String uid = user(req(p, "uid")).uid;
        // Poking back hides the other user's pokes to the caller first. Poking someone who never
        // poked works the same way.
        hidePokesFrom(uid); // a poke back answers theirs
        Poke k = new Poke();
        k.from = me;
        k.to = uid;
        k.time = Data.now();
        data.pokes.add(k);
        return Xml.scalar(root, "1");
    }

    private String pokeHide(Map<String, String> p, String root) throws Failure {
        hidePokesFrom(user(req(p, "uid")).uid);
        return Xml.scalar(root, "1");
    }

    private void hidePokesFrom(String uid) {
        for (Poke k : data.pokes) {
            if (k.to.equals(me) && k.from.equals(uid)) {
                k.hidden = true;
            }
        }
    }

    private String notifications(String root) {
        // unread adds up the caller's per-thread unread counts, and most_recent is the newest
        // message written by someone else; both stay 0 when there are none.
        int unread = 0;
        long recent = 0;
        for (MailThread t : data.threads.values()) {
            if (t.participants.contains(me)) {
                unread += t.unread.getOrDefault(me, 0);
                for (Message m : t.messages) {
                    if (!m.author.equals(me)) {
                        recent = Math.max(recent, m.time);
                    }
                }
            }
        }
        List<Poke> pokes = pokesToMe();
        Xml x = new Xml(root, false);
        x.open("messages").leaf("unread", unread).leaf("most_recent", recent).close();
        // For pokes, unread is the number of visible pokes and most_recent the time of the first
        // one, the newest because pokesToMe sorts by time.
        x.open("pokes").leaf("unread", pokes.size()).leaf("most_recent", pokes.isEmpty() ? 0 : pokes.get(0).time).close();
        x.list("friend_requests");
        for (String uid : data.user(me).requests) {
            x.leaf("uid", uid);
        }
        x.close().list("group_invites");
        for (Group g : data.groups.values()) {
            if (g.invited.contains(me)) {
                x.leaf("gid", g.gid);
            }
        }
        x.close().list("event_invites");
        for (Event e : data.events.values()) {
            if (e.invited.contains(me)) {
                x.leaf("eid", e.eid);
            }
        }
        return x.done();
    }

    // ---- wall ----

    private String wallGet(Map<String, String> p, String root) throws Failure {
        User owner = user(req(p, "uid"));
        String from = p.get("uid_from");
        // The default limit is 20, and the posts are taken newest first.
        int start = num(p, "start", 0), limit = num(p, "limit", 20);
        Xml x = new Xml(root, true);
        int i = 0;
        for (Post post : newestFirst(data.posts)) {
            // `i` counts only posts that pass the wall and uid_from tests, thanks to
            // short-circuiting. For example with start=2 and limit=1, the third match has i=2,
            // passes 2>=2, makes i 3 and passes 3<=3; the fourth fails 4<=3. So exactly the third
            // match is written.
            if (post.source.equals(owner.uid) && (from == null || from.length() == 0 || post.actor.equals(from)) && i++ >= start && i <= start + limit) {
                User author = data.user(post.actor);
                x.open("wallpost").leaf("wpid", post.id).leaf("to", post.source).leaf("from", post.actor)
                        .leaf("name", author == null ? "" : author.name).leaf("body", post.message).leaf("time", post.time).close();
            }
        }
        return x.done();
    }

    private String wallPost(Map<String, String> p, String root) throws Failure {
        String to = user(req(p, "to")).uid;
        // Same post types as stream.publish, but a post on one's own wall does not change the
        // status here.
        newPost(to, req(p, "body"), to.equals(me) ? "46" : "56");
        return Xml.scalar(root, "1");
    }

    // ---- mailbox ----

    private String threads(Map<String, String> p, String root) throws Failure {
        // Only the caller's threads are listed (default limit 50), sorted by the time of their
        // last message, newest first. Empty threads count as time 0 and so come last.
        int start = num(p, "start", 0), limit = num(p, "limit", 50);
        List<MailThread> list = new ArrayList<>();
        for (MailThread t : data.threads.values()) {
            if (t.participants.contains(me)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((MailThread t) -> t.messages.isEmpty() ? 0 : t.messages.get(t.messages.size() - 1).time).reversed());
        Xml x = new Xml(root, true);
        // Both bounds are clamped to the list size, so a start past the end gives an empty answer.
        for (MailThread t : list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()))) {
            Message last = t.messages.isEmpty() ? null : t.messages.get(t.messages.size() - 1);
            x.open("thread").leaf("tid", t.tid).leaf("subject", t.subject).leaf("msg_count", t.messages.size())
                    .leaf("unread_count", t.unread.getOrDefault(me, 0)).leaf("time", last == null ? 0 : last.time);
            x.list("recent_authors");
            Set<String> authors = new LinkedHashSet<>();
            // Walks back from the newest message collecting up to 3 distinct authors. For example
            // authors A,B,A,C (oldest first) give C, A, B.
            for (int i = t.messages.size() - 1; i >= 0 && authors.size() < 3; i--) {
                authors.add(t.messages.get(i).author);
            }
            for (String uid : authors) {
                x.leaf("uid", uid);
            }
            x.close().leaf("snippet", last == null ? "" : last.body).leaf("snippet_author", last == null ? "" : last.author).close();
        }
        return x.done();
    }

    private String thread(Map<String, String> p, String root) throws Failure {
        MailThread t = thread(req(p, "tid"));
        int start = num(p, "start", 0), limit = num(p, "limit", 50);
        // For example with 10 messages, start=8 and limit=50, messages 8 and 9 are written.
        int from = Math.min(Math.max(0, start), t.messages.size()); // start counts from the oldest message
        Xml x = new Xml(root, true);
        for (Message m : t.messages.subList(from, Math.min(t.messages.size(), from + limit))) {
            x.open("message").leaf("mid", m.mid).leaf("tid", t.tid).leaf("author", m.author).leaf("time_sent", m.time)
                    .leaf("body", m.body).close();
        }
        return x.done();
    }

    private String reply(Map<String, String> p, String root) throws Failure {
        MailThread t = thread(req(p, "tid"));
        Message m = new Message();
        // The message id is "<tid>_<new id>".
        m.mid = t.tid + "_" + data.newId();
        m.author = me;
        m.body = req(p, "body");
        m.time = Data.now();
        t.messages.add(m);
        for (String uid : t.participants) {
            // The author's own unread count becomes 0, and every other participant's count grows
            // by 1.
            t.unread.put(uid, uid.equals(me) ? 0 : t.unread.getOrDefault(uid, 0) + 1);
        }
        return Xml.scalar(root, m.mid);
    }

    // ---- photos and videos ----

    void albumXml(Xml x, Album a) {
        List<Photo> photos = data.photosOf(a.aid);
        // The cover is the first photo in photosOf's order, or "" for an empty album; size is the
        // photo count.
        x.open("album").leaf("aid", a.aid).leaf("cover_pid", photos.isEmpty() ? "" : photos.get(0).pid).leaf("owner", a.owner)
                .leaf("name", a.name).leaf("created", a.created).leaf("modified", a.modified).leaf("description", a.description)
                .leaf("location", a.location).leaf("link", albumLink(a)).leaf("size", photos.size()).close();
    }

    private String albums(Map<String, String> p, String root) throws Failure {
        String aids = p.get("aids");
        // A non-empty uid must name a known user; otherwise the caller's albums are listed.
        String owner = p.containsKey("uid") && p.get("uid").length() > 0 ? user(p.get("uid")).uid : me;
        List<Album> list = new ArrayList<>();
        for (Album a : data.albums.values()) {
            // Non-empty aids selects albums by id from any owner and ignores the owner.
            if (aids != null && aids.length() > 0 ? Data.list(aids).contains(a.aid) : a.owner.equals(owner)) {
                list.add(a);
            }
        }
        // Newest modification first; photoUpload updates `modified`, so an album just uploaded to
        // comes to the top.
        list.sort(Comparator.comparingLong((Album a) -> a.modified).reversed());
        Xml x = new Xml(root, true);
        for (Album a : list) {
            albumXml(x, a);
        }
        return x.done();
    }

    void photoField(Xml x, Photo ph, String f) {
        // Writes one photo field; names not handled here give an empty element.
        switch (f) {
        case "pid": x.leaf(f, ph.pid); break;
        case "aid": x.leaf(f, ph.aid); break;
        case "owner": x.leaf(f, ph.owner); break;
        case "src": x.leaf(f, photoSrc(ph.pid, "normal")); break;
        case "src_big": x.leaf(f, photoSrc(ph.pid, "big")); break;
        case "src_small": x.leaf(f, photoSrc(ph.pid, "small")); break;
        case "link": x.leaf(f, photoLink(ph)); break;
        case "caption": x.leaf(f, ph.caption); break;
        case "created": x.leaf(f, ph.created); break;
        default: x.leaf(f, "");
        }
    }

    private static Upload file(List<Upload> files) {
        // Returns the first part that has a filename, or null; parts without a filename are plain
        // form fields.
        for (Upload u : files) {
            if (u.filename != null) {
                return u;
            }
        }
        return null;
    }

    private String photoUpload(Map<String, String> p, List<Upload> files, String root) throws Failure {
        Upload file = file(files);
        // A missing or empty file gives 324 before any album is chosen or created.
        if (file == null || file.data.length == 0) {
            throw new Failure(324, "Requires upload file");
        }
        Album album;
        // A given aid must name an album of the caller's own, else 120. Without an aid, the
        // caller's "Mobile Uploads" album is used and is created the first time it is needed.
        if (p.containsKey("aid") && p.get("aid").length() > 0) {
            album = data.albums.get(p.get("aid"));
            if (album == null || !album.owner.equals(me)) {
                throw new Failure(120, "Invalid album id");
            }
        } else {
            album = null;
            for (Album a : data.albums.values()) {
                // There is no break, so if several albums match, the last one in `data.albums`
                // order is used.
                if (a.owner.equals(me) && a.name.equals("Mobile Uploads")) {
                    album = a;
                }
            }
            if (album == null) {
                album = new Album();
                album.aid = me + "_" + data.newId();
                album.owner = me;
                album.name = "Mobile Uploads";
                album.created = Data.now();
                data.albums.put(album.aid, album);
            }
        }
        Photo ph = new Photo();
        ph.pid = me + "_" + data.newId();
        ph.aid = album.aid;
        ph.owner = me;
        ph.caption = p.containsKey("caption") ? p.get("caption") : "";
        // The chained assignment gives the photo's created time and the album's modified time the
        // same value.
        ph.created = album.modified = Data.now();
        ph.data = file.data;
        ph.mime = file.type;
        data.photos.put(ph.pid, ph);
        // Each upload also creates an own-wall post of type "247" with an empty message, pointing
        // at the new photo.
        newPost(me, "", "247").photo = ph.pid;
        Xml x = new Xml(root, false);
        for (String f : new String[] {"pid", "aid", "owner", "src", "src_big", "src_small", "link", "caption", "created"}) {
            photoField(x, ph, f);
        }
        return x.done();
    }

    private String videoUpload(Map<String, String> p, List<Upload> files, String root) throws Failure {
        Upload file = file(files);
        // A missing file gives 353 and an empty one 351, unlike photos, where both give 324.
        if (file == null) {
            throw new Failure(353, "Missing video file");
        }
        if (file.data.length == 0) {
            throw new Failure(351, "Video file was corrupt or invalid");
        }
        Video v = new Video();
        // The video id is a bare new id, with no owner prefix, unlike photo and album ids.
        v.vid = data.newId();
        v.owner = me;
        v.title = p.containsKey("title") ? p.get("title") : "";
        v.description = p.containsKey("description") ? p.get("description") : "";
        v.created = Data.now();
        v.data = file.data;
        v.mime = file.type;
        data.videos.put(v.vid, v);
        // As with photos, the upload creates an own-wall post of type "128" with an empty message,
        // pointing at the video.
        newPost(me, "", "128").video = v.vid;
        return new Xml(root, false).leaf("vid", v.vid).leaf("title", v.title).leaf("description", v.description)
                .leaf("link", videoLink(v.vid)).done();
    }
}
