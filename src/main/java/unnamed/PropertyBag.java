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
     * @param firstBag first object
     * @param secondBag second object
     * @param propertyName the field to compare
     * @return true if the field has equal values or is missing in both of the
     * objects, false otherwise
     */
    public static boolean equalsProperty(PropertyBag firstBag, PropertyBag secondBag, String propertyName) {
        // Values must be Strings or the casts throw; either bag being null throws too.
        String firstValue = (String) firstBag.values.get(propertyName);
        String secondValue = (String) secondBag.values.get(propertyName);
        if (firstValue == null) {
            if (secondValue == null) {
                return true;
            } else {
                return false;
            }
        } else if (secondValue != null && firstValue.compareTo(secondValue) == 0) {
            return true;
        } else {
            return false;
        }

    }
}
