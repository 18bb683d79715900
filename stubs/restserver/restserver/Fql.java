/*
 * Stand-in for Facebook's FQL (facebook.fql.query / facebook.fql.multiquery), part of the REST server
 * stand-in (see RestServer.java). Not an FQL engine: it recognises the statements the program sends,
 *   SELECT <fields> FROM <user|stream|photo|group|event> WHERE <term> AND <term> ...
 *          [ORDER BY <key> [ASC|DESC]] [LIMIT n [OFFSET m]]
 * with only these WHERE terms (U = a uid, N = a name of an earlier query of the same multiquery):
 *   uid=U | source_id=U | viewer_id=U | actor_id=U | aid='A' | <id column> IN (v1, v2, ...)
 *   uid IN (SELECT uid1 FROM friend WHERE uid2=U)          (either way round: the friends of U)
 *   uid IN (SELECT comments.comment_list.fromid FROM #N)    uid IN (SELECT likes.friends FROM #N)
 *   strlen(status.message)>0 | strlen(message) > 0 | profile_update_time>0 | NOT target_id
 *   message IN(SELECT status FROM user WHERE uid=U)
 *   pid IN (SELECT pid FROM photo_tag WHERE subject=U)
 *   aid IN ( SELECT aid FROM album WHERE owner in (select uid1 from friend where uid2 = U))
 * ORDER BY keys: status.time, profile_update_time, created_time, updated_time, created, start_time, end_time.
 * Anything else is answered with error 601. Rows are named user, stream_post, photo, group, event.
 */
package restserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import restserver.Api.Failure;
import restserver.Data.Comment;
import restserver.Data.Event;
import restserver.Data.Group;
import restserver.Data.Photo;
import restserver.Data.Post;
import restserver.Data.User;

final class Fql {
    private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern SELECT = Pattern.compile("\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(.+?)"
            + "(?:\\s+ORDER\\s+BY\\s+([\\w.]+)(?:\\s+(ASC|DESC))?)?(?:\\s+LIMIT\\s+(\\d+)(?:\\s+OFFSET\\s+(\\d+))?)?\\s*", CI);
    private static final Pattern FRIENDS = Pattern.compile("uid\\s+IN\\s*\\(\\s*SELECT\\s+uid[12]\\s+FROM\\s+friend\\s+WHERE\\s+uid[12]\\s*=\\s*(\\d+)\\s*\\)", CI);
    private static final Pattern FROM_NAMED = Pattern.compile("uid\\s+IN\\s*\\(\\s*SELECT\\s+(comments\\.comment_list\\.fromid|likes\\.friends)\\s+FROM\\s+#(\\w+)\\s*\\)", CI);
    private static final Pattern STATUS_POST = Pattern.compile("message\\s+IN\\s*\\(\\s*SELECT\\s+status\\s+FROM\\s+user\\s+WHERE\\s+uid\\s*=\\s*(\\d+)\\s*\\)", CI);
    private static final Pattern TAGGED = Pattern.compile("pid\\s+IN\\s*\\(\\s*SELECT\\s+pid\\s+FROM\\s+photo_tag\\s+WHERE\\s+subject\\s*=\\s*(\\d+)\\s*\\)", CI);
    private static final Pattern FRIEND_ALBUMS = Pattern.compile("aid\\s+IN\\s*\\(\\s*SELECT\\s+aid\\s+FROM\\s+album\\s+WHERE\\s+owner\\s+IN\\s*"
            + "\\(\\s*SELECT\\s+uid[12]\\s+FROM\\s+friend\\s+WHERE\\s+uid[12]\\s*=\\s*(\\d+)\\s*\\)\\s*\\)", CI);
    private static final Pattern IDS = Pattern.compile("(\\w+)\\s+IN\\s*\\(\\s*((?:['\"]?[\\w-]+['\"]?\\s*,\\s*)*['\"]?[\\w-]+['\"]?)\\s*\\)", CI);
    private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*(['\"]?)([\\w-]+)\\2", CI);
    private static final Pattern NOT_EMPTY = Pattern.compile("strlen\\s*\\(\\s*(status\\.message|message)\\s*\\)\\s*>\\s*0", CI);
    private static final Pattern UPDATED = Pattern.compile("profile_update_time\\s*>\\s*0", CI);
    private static final Pattern NO_TARGET = Pattern.compile("NOT\\s+target_id", CI);

    private static final class Result {
        String table;
        List<String> fields;
        List<Object> rows;
    }

    private final Api api;
    private final Data d;
    private final Map<String, List<Object>> named = new HashMap<>();

    Fql(Api api) {
        this.api = api;
        this.d = api.data;
    }

    String query(String q) throws Failure {
        Xml x = new Xml("fql_query_response", true);
        rows(x, select(q));
        return x.done();
    }

    String multiquery(String json) throws Failure {
        Xml x = new Xml("fql_multiquery_response", true);
        for (Map.Entry<String, String> e : new Json(json).object().entrySet()) {
            Result r = select(e.getValue());
            named.put(e.getKey(), r.rows);
            x.open("fql_result").leaf("name", e.getKey()).list("fql_result_set");
            rows(x, r);
            x.close().close();
        }
        return x.done();
    }

    private static Failure fail(String what) {
        return new Failure(601, "Parser error: not understood: " + what);
    }

    private Result select(String q) throws Failure {
        Matcher m = SELECT.matcher(q);
        if (!m.matches()) {
            throw fail(q);
        }
        Result r = new Result();
        r.fields = Data.list(m.group(1));
        r.table = m.group(2).toLowerCase();
        switch (r.table) {
        case "user": r.rows = new ArrayList<>(d.users.values()); break;
        case "stream": r.rows = new ArrayList<>(Api.newestFirst(d.posts)); break;
        case "photo":
            List<Photo> photos = new ArrayList<>(d.photos.values());
            photos.sort(Comparator.comparingLong((Photo p) -> p.created));
            r.rows = new ArrayList<>(photos);
            break;
        case "group": r.rows = new ArrayList<>(d.groups.values()); break;
        case "event": r.rows = new ArrayList<>(d.events.values()); break;
        default: throw fail("table " + r.table);
        }
        try { // column() and number() throw IllegalArgumentException on a column they don't know
            for (String term : splitAnd(m.group(3))) {
                Predicate<Object> keep = term(term.trim());
                r.rows.removeIf(keep.negate());
            }
            if (m.group(4) != null) {
                String key = m.group(4).toLowerCase();
                // Only the numeric keys that number() handles can be ordered on. Any other key,
                // such as name, ends in error 601 here, while real FQL sorts by it.
                Comparator<Object> order = Comparator.comparingLong(row -> number(row, key));
                r.rows.sort("DESC".equalsIgnoreCase(m.group(5)) ? order.reversed() : order);
            }
        } catch (IllegalArgumentException e) {
            throw fail(e.getMessage());
        }
        int offset = m.group(7) == null ? 0 : Integer.parseInt(m.group(7));
        int limit = m.group(6) == null ? Integer.MAX_VALUE : Integer.parseInt(m.group(6));
        int from = Math.min(offset, r.rows.size());
        r.rows = new ArrayList<>(r.rows.subList(from, (int) Math.min((long) from + limit, r.rows.size())));
        return r;
    }

    /**
     * Splits only on AND with exactly one space on each side and outside parentheses. OR, which
     * real FQL accepts, is never split on, so a term containing it fails with error 601.
     */
    private static List<String> splitAnd(String where) {
        List<String> terms = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < where.length(); i++) {
            char c = where.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && where.regionMatches(true, i, " AND ", 0, 5)) {
                terms.add(where.substring(start, i));
                start = i + 5;
            }
        }
        terms.add(where.substring(start));
        return terms;
    }

    private Predicate<Object> term(String t) throws Failure {
        Matcher m;
        if ((m = FRIENDS.matcher(t)).matches()) {
            String uid = m.group(1);
            return row -> d.areFriends(((User) row).uid, uid);
        }
        if ((m = FROM_NAMED.matcher(t)).matches()) {
            List<Object> posts = named.get(m.group(2));
            if (posts == null) {
                throw fail("#" + m.group(2));
            }
            Set<String> uids = new HashSet<>();
            for (Object o : posts) {
                Post p = (Post) o;
                if (m.group(1).toLowerCase().startsWith("comments")) {
                    for (Comment c : p.comments) {
                        uids.add(c.from);
                    }
                } else {
                    for (String uid : p.likes) {
                        if (d.areFriends(api.me, uid)) {
                            uids.add(uid);
                        }
                    }
                }
            }
            return row -> uids.contains(((User) row).uid);
        }
        if ((m = STATUS_POST.matcher(t)).matches()) {
            User u = d.user(m.group(1));
            return row -> u != null && u.status.length() > 0 && u.status.equals(((Post) row).message);
        }
        if ((m = TAGGED.matcher(t)).matches()) {
            String uid = m.group(1);
            return row -> ((Photo) row).tags.contains(uid);
        }
        if ((m = FRIEND_ALBUMS.matcher(t)).matches()) {
            String uid = m.group(1);
            return row -> d.areFriends(d.albums.get(((Photo) row).aid).owner, uid);
        }
        if ((m = IDS.matcher(t)).matches()) {
            String column = m.group(1).toLowerCase();
            Set<String> ids = new HashSet<>();
            for (String id : Data.list(m.group(2))) {
                ids.add(id.replaceAll("['\"]", ""));
            }
            return row -> ids.contains(column(row, column));
        }
        if ((m = EQUALS.matcher(t)).matches()) {
            String column = m.group(1).toLowerCase(), value = m.group(3);
            return row -> value.equals(column(row, column));
        }
        if ((m = NOT_EMPTY.matcher(t)).matches()) {
            boolean status = m.group(1).toLowerCase().startsWith("status");
            return row -> (status ? ((User) row).status : ((Post) row).message).length() > 0;
        }
        if (UPDATED.matcher(t).matches()) {
            return row -> ((User) row).profileUpdateTime > 0;
        }
        if (NO_TARGET.matcher(t).matches()) {
            return row -> ((Post) row).target == null;
        }
        throw fail(t);
    }

    private String column(Object row, String column) {
        String v = null;
        if (row instanceof User && column.equals("uid")) {
            v = ((User) row).uid;
        } else if (row instanceof Post) {
            Post p = (Post) row;
            v = column.equals("post_id") ? p.id : column.equals("source_id") ? p.source : column.equals("actor_id") ? p.actor
                    : column.equals("viewer_id") ? api.me : column.equals("target_id") ? String.valueOf(p.target) : null;
        } else if (row instanceof Photo) {
            Photo p = (Photo) row;
            v = column.equals("pid") ? p.pid : column.equals("aid") ? p.aid : column.equals("owner") ? p.owner : null;
        } else if (row instanceof Group && column.equals("gid")) {
            v = ((Group) row).gid;
        } else if (row instanceof Event && column.equals("eid")) {
            v = ((Event) row).eid;
        }
        if (v == null) {
            throw new IllegalArgumentException(column);
        }
        return v;
    }

    private long number(Object row, String key) {
        if (row instanceof User && key.equals("status.time")) {
            return ((User) row).statusTime;
        } else if (row instanceof User && key.equals("profile_update_time")) {
            return ((User) row).profileUpdateTime;
        } else if (row instanceof Post && (key.equals("created_time") || key.equals("updated_time"))) {
            return ((Post) row).time;
        } else if (row instanceof Photo && key.equals("created")) {
            return ((Photo) row).created;
        } else if (row instanceof Event && (key.equals("start_time") || key.equals("end_time"))) {
            return key.equals("start_time") ? ((Event) row).start : ((Event) row).end;
        }
        throw new IllegalArgumentException(key);
    }

    private void rows(Xml x, Result r) {
        for (Object row : r.rows) {
            switch (r.table) {
            case "user":
                x.open("user");
                for (String f : r.fields) {
                    api.userField(x, (User) row, f);
                }
                x.close();
                break;
            case "stream":
                api.postXml(x, (Post) row, r.fields.toArray(new String[0]));
                break;
            case "photo":
                x.open("photo");
                for (String f : r.fields) {
                    api.photoField(x, (Photo) row, f);
                }
                x.close();
                break;
            case "group":
                x.open("group");
                for (String f : r.fields) {
                    Group g = (Group) row;
                    // An unknown group or event field is written here as an empty element, whereas
                    // real FQL answers a column the table lacks with an error.
                    x.leaf(f, f.equals("gid") ? g.gid : f.equals("name") ? g.name : "");
                }
                x.close();
                break;
            default:
                Event e = (Event) row;
                x.open("event");
                for (String f : r.fields) {
                    Map<String, Object> v = new HashMap<>();
                    v.put("eid", e.eid);
                    v.put("name", e.name);
                    v.put("event_type", e.type);
                    v.put("start_time", e.start);
                    v.put("end_time", e.end);
                    v.put("creator", e.creator);
                    v.put("location", e.location);
                    x.leaf(f, v.containsKey(f) ? v.get(f) : "");
                }
                x.close();
            }
        }
    }

    /** Reads the JSON object of fql.multiquery: {"name":"query",...}. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Map<String, String> object() throws Failure {
            Map<String, String> out = new LinkedHashMap<>();
            expect('{');
            if (peek() == '}') {
                i++;
                return out;
            }
            do {
                String key = string();
                expect(':');
                out.put(key, string());
            } while (next() == ',');
            if (s.charAt(i - 1) != '}') {
                throw fail("queries");
            }
            return out;
        }

        private char peek() throws Failure {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= s.length()) {
                throw fail("queries");
            }
            return s.charAt(i);
        }

        private char next() throws Failure {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) throws Failure {
            if (next() != c) {
                throw fail("queries");
            }
        }

        private String string() throws Failure {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    c = s.charAt(i++);
                    if (c == 'u' && i + 4 <= s.length()) {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    }
                }
                sb.append(c);
            }
            expect('"');
            return sb.toString();
        }
    }
}
