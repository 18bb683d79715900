/*
 * Photo comment stored as a property bag whose pid, from, body and time keys always hold a value.
 * Its id doubles as the comment's timestamp.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A comment on a photo.
 */
public final class PhotoComment extends PropertyBag {
    public FacebookUser sender;

    public PhotoComment(Hashtable attributes) {
        values.put("pid", "");
        values.put("from", "");
        values.put("body", "");
        values.put("time", "");
        // Attributes overwrite the empty defaults, and any extra keys are kept as well.
        if (attributes != null) {
            Enumeration keys = attributes.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                values.put(key, attributes.get(key));
            }
        }
        try {
            // If time is missing or not a number, id keeps the value PropertyBag gave it, and
            // getTime returns that value.
            id = Long.parseLong((String) values.get("time"));
        } catch (NumberFormatException e) {
        }
    }

    public PhotoComment(String pid, FacebookUser sender, String body, long time) {
        // Starts from the defaults, then overwrites all four keys, turning null arguments into
        // empty strings.
        this(null);
        values.put("pid", pid == null ? "" : pid);
        values.put("from", sender == null ? "" : sender.getUid());
        values.put("body", body == null ? "" : body);
        values.put("time", Long.toString(time));
        this.sender = sender;
        id = time;
    }

    public final String getFrom() {
        return (String) values.get("from");
    }

    public final String getBody() {
        return (String) values.get("body");
    }

    public final long getTime() {
        return id;
    }
}
