package unnamed;

import java.util.Hashtable;

/**
 * A collection of named String values with a timestamp.
 */
public abstract class PropertyBag {
    public Hashtable values = new Hashtable();

    /** timestamp of this fields */
    protected long id = -1;

    /** @return a timestamp value */
    public final long getTimestamp() {
        return id;
    }

    /**
     * Sets a new timestamp
     *
     * @param date the new timestamp
     */
    public final void setId(long date) {
        id = date;
    }

    /**
     * Compares two instances to determine if a field <code>propertyName</code>
     * has the same value.
     *
     * @param p0 first object
     * @param p1 second object
     * @param propertyName the field to compare
     * @return true if the field has equal values or is missing in both of the
     * objects, false otherwise
     */
    public static boolean equalsProperty(PropertyBag p0, PropertyBag p1, String propertyName) {
        String v0 = (String) p0.values.get(propertyName);
        String v1 = (String) p1.values.get(propertyName);
        if (v0 == null) {
            if (v1 == null) {
                return true;
            } else {
                return false;
            }
        } else if (v1 != null && v0.compareTo(v1) == 0) {
            return true;
        } else {
            return false;
        }

    }
}
