/*
 * Reads a text resource of lines of the form "key : path | ranges | ranges" into entries. Each key
 * maps to a Resource built from the path, prefixed with a slash, and a SpanDistributor. load reads
 * the resource byte by byte, splits it on line feeds, drops carriage returns, and skips blank
 * lines and lines starting with // or ;. parseLine splits one line, and parseRange reads one
 * comma-separated "number:no|repeat" item. Items in the first range group go to addSecond and
 * items in the second go to addFirst. The first invalid line stops loading and makes load return
 * false; entries from earlier lines are kept.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigLoader {
    /**
     * Keys are the trimmed text before the first colon. A repeated key replaces the earlier
     * Resource.
     */
    public Hashtable entries = new Hashtable();

    // Line format: key : path | ranges | ranges
    private boolean parseLine(String line) {
        boolean valid = true;

        try {
            int colon;
            // 58 and 124 are the character codes of ':' and '|'.
            if ((colon = line.indexOf(58)) < 0) {
                valid = false;
            } else {
                String key = line.substring(0, colon).trim();
                int bar;
                if ((bar = line.indexOf(124, colon + 1)) >= 0) {
                    // For example, "icon : img/a.png | 10:no, 4:repeat | 8:no" gives key "icon"
                    // and path "/img/a.png".
                    String path = "/" + line.substring(colon + 1, bar).trim();
                    int pos = bar + 1;
                    SpanDistributor spans = new SpanDistributor();

                    int next;
                    // parseRange returns a positive position while more items follow, 0 after the
                    // last item of a group, and -1 on bad input.
                    while(valid && (next = parseRange(line, pos, spans, true)) != 0) {
                        if (next < 0) {
                            valid = false;
                        } else {
                            pos = next;
                        }
                    }

                    if (valid) {
                        // The last item returns 0 without a position, so pos still points at that
                        // item's start. Searching from there finds the bar that ended the group.
                        // If no bar is found, indexOf gives -1 and the line is invalid.
                        int nextBar = line.indexOf(124, pos);
                        valid = nextBar > 0;

                        pos = nextBar + 1;
                    }

                    // The second group ends at the end of the line or at another bar.
                    while(valid && (next = parseRange(line, pos, spans, false)) != 0) {
                        if (next < 0) {
                            valid = false;
                        } else {
                            pos = next;
                        }
                    }

                    if (valid) {
                        Resource resource = new Resource(path, spans, (byte)0);
                        this.entries.put(key, resource);
                    }
                } else {
                    valid = false;
                }
            }
        } catch (Throwable e) {
            // A line that ends right after the digits, such as "a : b | 10", makes charAt run past
            // the end. The exception is caught here and the line counts as invalid.
            valid = false;
        }

        return valid;
    }

    // Parses one "<number>:<no|repeat>" entry; returns the next position, 0 at the section end, -1 on error
    private static int parseRange(String line, int pos, SpanDistributor spans, boolean leading) {
        int value = 0;
        boolean more = false;

        // Leading spaces are skipped and the digits are summed in decimal. With no digits the
        // value stays 0, so ":no" is read as 0.
        while(line.charAt(pos) == ' ') {
            ++pos;
        }

        char ch;
        while(Character.isDigit(ch = line.charAt(pos++))) {
            value = value * 10 + (ch - 48);
        }

        // ch is the first non-digit, and pos++ has already moved past it.
        if (ch != ':') {
            return -1;
        } else {
            int start = pos;
            int length = 0;

            // The mode text runs up to a comma, a bar or the end of the line. Only a comma marks
            // that another item follows.
            while(pos < line.length()) {
                char c;
                if ((c = line.charAt(pos++)) == ',') {
                    more = true;
                    break;
                }

                if (c == '|') {
                    break;
                }

                ++length;
            }

            int repeat;
            // The match ignores case and surrounding spaces, so " Repeat " gives 1.
            String mode = line.substring(start, start + length).trim();
            if (mode.equalsIgnoreCase("no")) {
                repeat = 0;
            } else if (mode.equalsIgnoreCase("repeat")) {
                repeat = 1;
            } else {
                return -1;
            }

            if (leading) {
                spans.addSecond(value, repeat);
            } else {
                spans.addFirst(value, repeat);
            }

            if (more) {
                // After a comma, the returned position is the start of the next item.
                return pos;
            }

            return 0;
        }
    }

    public final boolean load(String name) {
        InputStream in;
        try {
            // Returns false when the resource is missing or cannot be opened.
            if ((in = this.getClass().getResourceAsStream(name)) == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

        boolean valid = true;
        // Bytes beyond 512 on one line are dropped, so longer lines are cut short.
        byte[] buffer = new byte[512];
        int length = 0;

        try {
            int ch;
            // The loop goes on after end of stream while bytes are buffered, so a last line
            // without a line feed is still parsed with ch equal to -1. The next read then ends the
            // loop. Loading also stops as soon as valid is false.
            while(((ch = in.read()) != -1 || length > 0) && valid) {
                if (ch != 13) {
                    if (ch == 10 || ch == -1) {
                        // The line is decoded with the platform default charset.
                        String line = (new String(buffer, 0, length)).trim();
                        if (!line.startsWith("//") && !line.startsWith(";") && !line.equals("")) {
                            valid = this.parseLine(line);
                        }

                        length = 0;
                    } else {
                        if (length < 512) {
                            buffer[length++] = (byte)ch;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            valid = false;
        }

        try {
            in.close();
        } catch (Throwable e) {
        }

        return valid;
    }
}
