/*
 * Fills the inherited values table with a default for each known album key, then lays the given
 * attributes over it. The type and id are parsed once in the constructor, while the other getters
 * read the table on each call, so later edits to values show there but not in type or kind.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A photo album: a real album (type 0) or the photos a user is tagged in
 * (type 1). The time stamp is the time the album was modified.
 */
public final class Album extends PropertyBag {
    public int type = 0;
    public int kind = 0;
    public Hashtable properties = values;

    public Album(Hashtable attributes) {
        values.put("aid", "");
        values.put("name", "");
        values.put("owner", "");
        values.put("subj_id", "");
        values.put("cover_pid", "");
        values.put("modified", "");
        values.put("size", "0");
        values.put("link", "");
        values.put("type", "0");
        // A null table keeps all defaults; keys beyond the defaults are copied in as well.
        if (attributes != null) {
            Enumeration keys = attributes.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                values.put(key, attributes.get(key));
            }
        }
        // A non-numeric type, such as "", leaves type at 0.
        try {
            type = Integer.parseInt((String) values.get("type"));
        } catch (NumberFormatException e) {
        }
        kind = type;
        try {
            // An empty or non-numeric modified value leaves id as it was.
            id = Long.parseLong((String) values.get("modified"));
        } catch (NumberFormatException e) {
        }
    }

    public final String getId() {
        return (String) values.get("aid");
    }

    public final String getAlbumId() {
        return getId();
    }

    /** @return the owner, or for the photos of a user the user */
    public final String getUserId() {
        String owner = (String) values.get("owner");
        // An empty owner falls back to subj_id: owner "" with subj_id "42" gives "42".
        return owner.length() > 0 ? owner : getSubjectId();
    }

    public final String getName() {
        return (String) values.get("name");
    }

    public final String getTitle() {
        return getName();
    }

    public final String getSubjectId() {
        return (String) values.get("subj_id");
    }

    public final int getCount() {
        try {
            // A non-numeric size counts as 0 rather than throwing.
            return Integer.parseInt((String) values.get("size"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final int getItemCount() {
        return getCount();
    }

    public final int getPhotoCount() {
        return getCount();
    }

    public final String getUrl() {
        return (String) values.get("link");
    }
}
