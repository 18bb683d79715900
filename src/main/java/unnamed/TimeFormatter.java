package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Formats a time relative to the current server time */
final class TimeFormatter {
    private static final String[] months = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

    /**
     * @param timestamp The time in seconds.
     * @param now       The current server time in seconds.
     * @return A text like "5 minutes ago", or "" when the time is not known.
     */
    public static String format(long timestamp, long now) {
        if (timestamp <= 0 || now <= 0) {
            return "";
        }

        // A timestamp later than now gives a negative difference, which reads as "a few seconds
        // ago".
        long seconds = now - timestamp;
        if (seconds < 60) {
            return "a few seconds ago";
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes == 1 ? "about a minute ago" : minutes + " minutes ago";
        }

        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "about an hour ago" : hours + " hours ago";
        }

        long days = hours / 24;
        // Days below 2 means 24 to 47 hours.
        if (days < 2) {
            return "yesterday";
        }
        if (days < 7) {
            return days + " days ago";
        }

        // From a week on, shows month and day in the default time zone, such as "March 3".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp * 1000L));
        return months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
