/*
 * Holds a mailbox message as string properties that start as empty defaults and are overwritten by
 * the given attributes. Its send time becomes its id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A message of a mailbox thread; the time stamp is the time it was sent.
 */
public final class InboxMessage extends PropertyBag {
    public FacebookUser sender;

    public InboxMessage(Hashtable attributes) {
        values.put("author", "");
        values.put("tid", "");
        values.put("mid", "");
        values.put("time_sent", "");
        values.put("body", "");
        if (attributes != null) {
            Enumeration keys = attributes.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                values.put(key, attributes.get(key));
            }
        }
        // A send time that is empty or not a number, such as the default empty string, leaves id
        // unchanged.
        try {
            id = Long.parseLong((String) values.get("time_sent"));
        } catch (NumberFormatException e) {
        }
    }

    public final String getBody() {
        return (String) values.get("body");
    }

    public final String getAuthor() {
        return (String) values.get("author");
    }
}
