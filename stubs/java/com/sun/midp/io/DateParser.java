// Stand-in for the MIDP platform class com.sun.midp.io.DateParser (not in MicroEmulator), with the
// member the program calls: parse an HTTP date (RFC 1123, RFC 850 or asctime) to milliseconds
// since the epoch, 0 when the text is none of these.
package com.sun.midp.io;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

    private static final String[] FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",   // RFC 1123: Sun, 06 Nov 1994 08:49:37 GMT
        "EEEE, dd-MMM-yy HH:mm:ss zzz",    // RFC 850:  Sunday, 06-Nov-94 08:49:37 GMT
        "EEE MMM d HH:mm:ss yyyy"          // asctime:  Sun Nov  6 08:49:37 1994
    };

    private DateParser() {
    }

    public static long parse(String date) {
        if (date == null) {
            return 0;
        }
        String s = date.trim().replaceAll("\\s+", " ");
        for (int i = 0; i < FORMATS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(FORMATS[i], Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d.getTime();
            }
        }
        return 0;
    }
}
