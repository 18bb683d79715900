package unnamed;

/**
 * The profile of a user as ContactInfoLoader reads it: the name, the picture,
 * the current status with its time, and the other fields by name.
 */
public final class ContactProfile extends PropertyBag {
    /** the name */
    public String format = "";
    /** the address of the square picture */
    public String pictureUrl = "";
    /** the current status message */
    public String callId = "";

    public ContactProfile() {
    }

    public final void putParam(String key, String value) {
        values.put(key, value);
    }

    /** @return the value, or null if there is none */
    public final String getParam(String key) {
        return (String) values.get(key);
    }

    /** Sets the time of the status from its text (seconds). */
    public final void setStatusTime(String time) {
        try {
            // Text that is not a number is ignored, and the earlier time stays.
            setId(Long.parseLong(time));
        } catch (NumberFormatException e) {
        }
    }

    public final void setTimestamp(long time) {
        setId(time);
    }
}
