/*
 * Stand-in for Facebook's servers (part of the REST server stand-in, see RestServer.java):
 * the in-memory state (users, friends, posts, comments, likes, albums, photos, videos,
 * mailbox threads, pokes, groups, events) and the loader of the seed data file.
 *
 * Seed file format (see restserver.data next to this package): sections "[kind id]" followed
 * by "key = value" lines; '#' starts a comment line. Keys marked (*) may repeat.
 *   [server]        upgrade = on|off, upgrade_version, upgrade_jar (path of a jar to serve)
 *   [user UID]      name, last_name, email, password (users with both can log in), cell, phone,
 *                   address, city, zip, birthday, sex, relationship_status, political, work,
 *                   affiliations, meeting_for, meeting_sex, friends (comma lists), status,
 *                   status_time, profile_update_time, requests (uids asking to be friends),
 *                   poke = FROM_UID TIME (*)   (a poke this user received)
 *   [post ID]       actor, source (wall owner, default actor), target, message, time, type,
 *                   link, link_name, link_description, photo (pid), likes (uids),
 *                   comment = UID TIME TEXT (*)
 *   [album AID]     owner, name, description, location, time
 *   [photo PID]     album, caption, time, tags (uids), comment = UID TIME TEXT (*)
 *   [thread TID]    subject, participants (uids), unread = UID:COUNT,..., message = UID TIME TEXT (*)
 *   [group GID]     name, members, invited
 *   [event EID]     name, type, start, end, creator, location, invited, attending
 * Times: -N is N seconds before the server started, +N is N seconds after it, otherwise Unix seconds.
 */
package restserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Data {

    static final class User {
        String uid, name = "", lastName = "", email = "", password = "", cell = "", phone = "", address = "",
                city = "", zip = "", birthday = "", sex = "", relationship = "", political = "", work = "";
        List<String> affiliations = new ArrayList<>(), meetingFor = new ArrayList<>(), meetingSex = new ArrayList<>();
        String status = "", statusId = "";
        long statusTime, profileUpdateTime;
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> requests = new LinkedHashSet<>(); // uids waiting for this user's confirmation
    }

    static final class Comment {
        String id, from, text;
        long time;
    }

    static final class Post {
        String id, actor, source, target, message = "", type = "46", linkHref, linkName, linkDescription, photo, video;
        long time;
        final List<Comment> comments = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class Album {
        String aid, owner, name = "", description = "", location = "";
        long created, modified;
    }

    static final class Photo {
        String pid, aid, owner, caption = "", mime;
        long created;
        byte[] data; // uploaded bytes, null for seeded photos (a placeholder image is served)
        final List<String> tags = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Video {
        String vid, owner, title = "", description = "", mime;
        long created;
        byte[] data;
    }

    static final class Message {
        String mid, author, body;
        long time;
    }

    static final class MailThread {
        String tid, subject = "";
        final List<String> participants = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Integer> unread = new LinkedHashMap<>();
    }

    static final class Poke {
        String from, to;
        long time;
        boolean hidden;
    }

    static final class Group {
        String gid, name = "";
        final Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
    }

    static final class Event {
        String eid, name = "", type = "", location = "", creator = "";
        long start, end;
        final Set<String> invited = new LinkedHashSet<>();
        final Map<String, String> rsvp = new LinkedHashMap<>();
    }

    final long started = System.currentTimeMillis() / 1000;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, MailThread> threads = new LinkedHashMap<>();
    final List<Poke> pokes = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    boolean upgradeOffered;
    String upgradeVersion = "9.9.9", upgradeJar = "";
    private int nextId = 5000;

    synchronized String newId() {
        return Integer.toString(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    User user(String uid) {
        return uid == null ? null : users.get(uid.trim());
    }

    Post post(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    boolean areFriends(String a, String b) {
        User u = user(a);
        return u != null && u.friends.contains(b);
    }

    void makeFriends(String a, String b) {
        user(a).friends.add(b);
        user(b).friends.add(a);
    }

    List<Photo> photosOf(String aid) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.aid.equals(aid)) {
                list.add(p);
            }
        }
        return list;
    }

    // ---- seed file ----

    static Data load(Reader reader) throws IOException {
        Data d = new Data();
        BufferedReader in = new BufferedReader(reader);
        List<String[]> sections = new ArrayList<>();
        List<Map<String, List<String>>> bodies = new ArrayList<>();
        Map<String, List<String>> body = null;
        String line;
        int n = 0;
        while ((line = in.readLine()) != null) {
            n++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] head = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                sections.add(new String[] {head[0], head.length > 1 ? head[1] : ""});
                bodies.add(body = new LinkedHashMap<>());
                continue;
            }
            int eq = line.indexOf('=');
            if (body == null || eq < 0) {
                throw new IOException("seed line " + n + ": expected [section] or key = value: " + line);
            }
            body.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<>()).add(line.substring(eq + 1).trim());
        }
        for (int i = 0; i < sections.size(); i++) {
            d.add(sections.get(i)[0], sections.get(i)[1], bodies.get(i));
        }
        for (User u : d.users.values()) { // friendship is mutual
            for (String f : u.friends) {
                if (d.user(f) == null) {
                    throw new IOException("user " + u.uid + ": unknown friend " + f);
                }
                d.user(f).friends.add(u.uid);
            }
        }
        return d;
    }

    private void add(String kind, String id, Map<String, List<String>> b) throws IOException {
        switch (kind) {
        case "server":
            upgradeOffered = "on".equalsIgnoreCase(one(b, "upgrade", "off")) || "true".equalsIgnoreCase(one(b, "upgrade", ""));
            upgradeVersion = one(b, "upgrade_version", upgradeVersion);
            upgradeJar = one(b, "upgrade_jar", "");
            break;
        case "user": {
            User u = new User();
            u.uid = id;
            u.name = one(b, "name", "");
            u.lastName = one(b, "last_name", u.name.indexOf(' ') > 0 ? u.name.substring(u.name.lastIndexOf(' ') + 1) : "");
            u.email = one(b, "email", "");
            u.password = one(b, "password", "");
            u.cell = one(b, "cell", "");
            u.phone = one(b, "phone", "");
            u.address = one(b, "address", "");
            u.city = one(b, "city", "");
            u.zip = one(b, "zip", "");
            u.birthday = one(b, "birthday", "");
            u.sex = one(b, "sex", "");
            u.relationship = one(b, "relationship_status", "");
            u.political = one(b, "political", "");
            u.work = one(b, "work", "");
            u.affiliations = list(one(b, "affiliations", ""));
            u.meetingFor = list(one(b, "meeting_for", ""));
            u.meetingSex = list(one(b, "meeting_sex", ""));
            u.status = one(b, "status", "");
            u.statusTime = time(one(b, "status_time", "0"));
            u.statusId = u.status.length() > 0 ? newId() : "";
            u.profileUpdateTime = time(one(b, "profile_update_time", "0"));
            u.friends.addAll(list(one(b, "friends", "")));
            u.requests.addAll(list(one(b, "requests", "")));
            for (String p : all(b, "poke")) {
                String[] f = p.split("\\s+");
                Poke k = new Poke();
                k.from = f[0];
                k.to = id;
                k.time = f.length > 1 ? time(f[1]) : started;
                pokes.add(k);
            }
            users.put(id, u);
            break;
        }
        case "post": {
            Post p = new Post();
            p.id = id;
            p.actor = one(b, "actor", "");
            p.source = one(b, "source", p.actor);
            p.target = one(b, "target", null);
            p.message = one(b, "message", "");
            p.time = time(one(b, "time", "0"));
            p.linkHref = one(b, "link", null);
            p.linkName = one(b, "link_name", "");
            p.linkDescription = one(b, "link_description", "");
            p.photo = one(b, "photo", null);
            p.type = one(b, "type", p.photo != null ? "247" : p.linkHref != null ? "80" : p.target != null ? "56" : "46");
            p.likes.addAll(list(one(b, "likes", "")));
            for (String c : all(b, "comment")) {
                p.comments.add(comment(p.id, c));
            }
            posts.add(p);
            break;
        }
        case "album": {
            Album a = new Album();
            a.aid = id;
            a.owner = one(b, "owner", "");
            a.name = one(b, "name", "");
            a.description = one(b, "description", "");
            a.location = one(b, "location", "");
            a.created = a.modified = time(one(b, "time", "0"));
            albums.put(id, a);
            break;
        }
        case "photo": {
            Photo p = new Photo();
            p.pid = id;
            p.aid = one(b, "album", "");
            Album a = albums.get(p.aid);
            if (a == null) {
                throw new IOException("photo " + id + ": unknown album " + p.aid);
            }
            p.owner = a.owner;
            p.caption = one(b, "caption", "");
            p.created = time(one(b, "time", "0"));
            a.modified = Math.max(a.modified, p.created);
            p.tags.addAll(list(one(b, "tags", "")));
            for (String c : all(b, "comment")) {
                p.comments.add(comment(p.pid, c));
            }
            photos.put(id, p);
            break;
        }
        case "thread": {
            MailThread t = new MailThread();
            t.tid = id;
            t.subject = one(b, "subject", "");
            t.participants.addAll(list(one(b, "participants", "")));
            for (String m : all(b, "message")) {
                String[] f = m.split("\\s+", 3);
                Message msg = new Message();
                msg.mid = id + "_" + t.messages.size();
                msg.author = f[0];
                msg.time = time(f[1]);
                msg.body = f.length > 2 ? f[2] : "";
                t.messages.add(msg);
            }
            for (String u : list(one(b, "unread", ""))) {
                String[] f = u.split(":");
                t.unread.put(f[0], f.length > 1 ? Integer.parseInt(f[1]) : 1);
            }
            threads.put(id, t);
            break;
        }
        case "group": {
            Group g = new Group();
            g.gid = id;
            g.name = one(b, "name", "");
            g.members.addAll(list(one(b, "members", "")));
            g.invited.addAll(list(one(b, "invited", "")));
            groups.put(id, g);
            break;
        }
        case "event": {
            Event e = new Event();
            e.eid = id;
            e.name = one(b, "name", "");
            e.type = one(b, "type", "");
            e.start = time(one(b, "start", "0"));
            e.end = time(one(b, "end", "0"));
            e.creator = one(b, "creator", "");
            e.location = one(b, "location", "");
            e.invited.addAll(list(one(b, "invited", "")));
            for (String u : list(one(b, "attending", ""))) {
                e.rsvp.put(u, "attending");
            }
            events.put(id, e);
            break;
        }
        default:
            throw new IOException("unknown seed section [" + kind + "]");
        }
    }

    private Comment comment(String parent, String spec) {
        String[] f = spec.split("\\s+", 3);
        Comment c = new Comment();
        c.id = parent + "_" + newId();
        c.from = f[0];
        c.time = time(f[1]);
        c.text = f.length > 2 ? f[2] : "";
        return c;
    }

    private long time(String s) {
        s = s.trim();
        long t = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
        return t < 0 || s.startsWith("+") ? started + t : t;
    }

    private static String one(Map<String, List<String>> b, String key, String dflt) {
        List<String> v = b.get(key);
        return v == null ? dflt : v.get(0);
    }

    private static List<String> all(Map<String, List<String>> b, String key) {
        List<String> v = b.get(key);
        return v == null ? new ArrayList<>() : v;
    }

    static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String x : Arrays.asList(s.split(","))) {
            if (x.trim().length() > 0) {
                out.add(x.trim());
            }
        }
        return out;
    }
}
