/*
 * Reads the stream one character at a time, with a one-character pushback, and turns it into
 * handler callbacks. Text collects in a buffer and goes out as one characters call only when the
 * next start or end tag begins. Processing instructions, comments and declarations are skipped,
 * and CDATA joins the text buffer as is. A depth count holds the document to one root element, and
 * each malformed case the code checks throws an IOException. The second parse plugs in a
 * TreeBuilder, which turns the callbacks into an ApiResponse tree with a depth limit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A small XML parser for the REST answers. It reads UTF-8, resolves the
 * character entities and reports start tags, text and end tags to a
 * ParseHandler; text made only of white space is not reported.
 */
public final class ResponseParser {
    private Reader reader;
    /**
     * -2 marks an empty pushback slot. -1 cannot serve, because it is the end-of-stream value and
     * must itself be pushable back.
     */
    private int pushedBack = -2;

    /**
     * Parses the document and drives the listener: startDocument, then
     * startElement for each start tag, characters for text, endElement for each end
     * tag, and endDocument at the end of the document.
     */
    public final void parse(InputStream in, ParseHandler listener) throws Exception {
        reader = new BufferedCharReader(new InputStreamReader(in, "UTF-8"), (byte) 0);
        // Cleared so a character left pushed back from an earlier parse is not read first.
        pushedBack = -2;
        listener.startDocument();
        StringBuffer text = new StringBuffer();
        int depth = 0;
        boolean rootClosed = false;
        // A leading U+FEFF byte order mark is dropped. Any other first character is pushed back
        // for the loop.
        int c = read();
        if (c != 0xFEFF) {
            unread(c);
        }
        while ((c = read()) != -1) {
            // Text between tags stays buffered across comments and CDATA, so text split by a
            // comment still reaches the handler as one string.
            if (c != '<') {
                if (c == '&') {
                    readEntity(text);
                } else {
                    text.append((char) c);
                }
                continue;
            }
            c = read();
            if (c == '?') {
                skipPast("?>");
                continue;
            }
            if (c == '!') {
                c = read();
                // For a comment, the second dash is consumed here and everything up to --> is
                // skipped. CDATA is appended to the text unchanged. Other declarations, such as a
                // DOCTYPE, are skipped up to their closing >.
                if (c == '-') {
                    read();
                    skipPast("-->");
                } else if (c == '[') {
                    skipPast("CDATA[");
                    readCData(text);
                } else {
                    skipDeclaration();
                }
                continue;
            }
            // Pending text is flushed before the tag. Text made only of white space is dropped
            // anywhere, but other text at depth 0 is an error.
            if (text.length() > 0) {
                String content = text.toString();
                text.setLength(0);
                if (content.trim().length() > 0) {
                    if (depth == 0) {
                        throw new IOException("Text outside of the document element");
                    }
                    listener.characters(content);
                }
            }
            // White space may come before the >. An end tag with no open element is rejected, and
            // closing the last open element marks the root closed.
            if (c == '/') {
                String name = readName(read());
                c = skipSpace(read());
                if (c != '>' || depth == 0) {
                    throw new IOException("Bad end tag " + name);
                }
                depth--;
                listener.endElement(name);
                if (depth == 0) {
                    rootClosed = true;
                }
                continue;
            }
            if (rootClosed) {
                throw new IOException("Content after the document element");
            }
            String name = readName(c);
            Hashtable attributes = null;
            boolean empty = false;
            for (;;) {
                c = skipSpace(read());
                if (c == '>') {
                    break;
                }
                if (c == '/') {
                    if (read() != '>') {
                        throw new IOException("Bad tag " + name);
                    }
                    empty = true;
                    break;
                }
                String key = readName(c);
                if (skipSpace(read()) != '=') {
                    throw new IOException("Bad attribute " + key);
                }
                int quote = skipSpace(read());
                if (quote != '"' && quote != '\'') {
                    throw new IOException("Bad attribute " + key);
                }
                StringBuffer value = new StringBuffer();
                while ((c = read()) != quote) {
                    if (c == -1) {
                        throw new IOException("Unexpected end of document");
                    }
                    if (c == '&') {
                        readEntity(value);
                    } else {
                        value.append((char) c);
                    }
                }
                // The table is created only for the first attribute, so the handler gets null for
                // a tag without any. A repeated name keeps its last value.
                if (attributes == null) {
                    attributes = new Hashtable();
                }
                attributes.put(key, value.toString());
            }
            listener.startElement(name, attributes);
            depth++;
            // A self-closing tag such as <a/> is reported as startElement then endElement right
            // away, leaving depth unchanged.
            if (empty) {
                depth--;
                listener.endElement(name);
                if (depth == 0) {
                    rootClosed = true;
                }
            }
        }
        // An empty stream, or one that ends inside the root, fails here, so endDocument follows
        // only a complete document.
        if (!rootClosed) {
            throw new IOException("Unexpected end of document");
        }
        listener.endDocument();
    }

    /**
     * Parses the document into a tree and returns its root.
     *
     * @param maxDepth the deepest nesting accepted
     * @param listener not called back; the tree is built by the parser
     */
    public final ApiResponse parse(InputStream in, int maxDepth, ParseHandler listener) throws Exception {
        TreeBuilder builder = new TreeBuilder(maxDepth);
        parse(in, builder);
        return builder.root;
    }

    private int read() throws IOException {
        if (pushedBack != -2) {
            int c = pushedBack;
            pushedBack = -2;
            return c;
        }
        return reader.read();
    }

    private void unread(int c) {
        pushedBack = c;
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private int skipSpace(int c) throws IOException {
        while (isSpace(c)) {
            c = read();
        }
        return c;
    }

    /**
     * Stops at white space, >, /, = or end of stream and pushes the stopping character back, which
     * is why callers follow it with read(). An empty name throws.
     */
    private String readName(int c) throws IOException {
        StringBuffer name = new StringBuffer();
        while (c != -1 && !isSpace(c) && c != '>' && c != '/' && c != '=') {
            name.append((char) c);
            c = read();
        }
        unread(c);
        if (name.length() == 0) {
            throw new IOException("Missing name");
        }
        return name.toString();
    }

    /**
     * Counts how much of the string has been matched. A mismatch resets the count to 1 if that
     * character starts the string, else 0. For ?> over a?b?> the count goes 0, 1, 0, 1, 2.
     */
    private void skipPast(String end) throws IOException {
        int matched = 0;
        while (matched < end.length()) {
            int c = read();
            if (c == -1) {
                throw new IOException("Unexpected end of document");
            }
            if (c == end.charAt(matched)) {
                matched++;
            } else {
                matched = c == end.charAt(0) ? 1 : 0;
            }
        }
    }

    /**
     * Brackets are counted so that a > inside [ ], as in a DOCTYPE internal subset, does not end
     * the declaration.
     */
    private void skipDeclaration() throws IOException {
        int nested = 0;
        int c;
        while ((c = read()) != '>' || nested > 0) {
            if (c == -1) {
                throw new IOException("Unexpected end of document");
            } else if (c == '[') {
                nested++;
            } else if (c == ']') {
                nested--;
            }
        }
    }

    /**
     * Characters go into the shared text buffer until its last three are ]]>, which are then cut
     * off.
     */
    private void readCData(StringBuffer text) throws IOException {
        int c;
        for (;;) {
            if ((c = read()) == -1) {
                throw new IOException("Unexpected end of document");
            }
            text.append((char) c);
            int length = text.length();
            if (length >= 3 && text.charAt(length - 1) == '>' && text.charAt(length - 2) == ']' && text.charAt(length - 3) == ']') {
                text.setLength(length - 3);
                return;
            }
        }
    }

    /**
     * The name runs up to ;. Parsing fails at end of stream or once the name passes eleven
     * characters. Besides the five named entities, decimal (#65) and hexadecimal (#x41) references
     * are accepted.
     */
    private void readEntity(StringBuffer text) throws IOException {
        StringBuffer name = new StringBuffer();
        int c;
        while ((c = read()) != ';') {
            if (c == -1 || name.length() > 10) {
                throw new IOException("Bad entity &" + name);
            }
            name.append((char) c);
        }
        String entity = name.toString();
        if (entity.equals("amp")) {
            text.append('&');
        } else if (entity.equals("lt")) {
            text.append('<');
        } else if (entity.equals("gt")) {
            text.append('>');
        } else if (entity.equals("quot")) {
            text.append('"');
        } else if (entity.equals("apos")) {
            text.append('\'');
        } else if (entity.startsWith("#")) {
            int code;
            try {
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    code = Integer.parseInt(entity.substring(2), 16);
                } else {
                    code = Integer.parseInt(entity.substring(1));
                }
            } catch (NumberFormatException e) {
                throw new IOException("Bad entity &" + entity + ";");
            }
            // Code points above 0xFFFF become a UTF-16 surrogate pair. For &#x1F600; the code
            // becomes 0xF600 after subtracting 0x10000, giving 0xD83D and 0xDE00.
            if (code >= 0x10000) {
                code -= 0x10000;
                text.append((char) (0xD800 + (code >> 10)));
                text.append((char) (0xDC00 + (code & 0x3FF)));
            } else {
                text.append((char) code);
            }
        } else {
            throw new IOException("Unknown entity &" + entity + ";");
        }
    }

    // builds the node tree from the parser callbacks
    private static final class TreeBuilder implements ParseHandler {
        ApiResponse root;
        private ApiResponse current;
        private int depth;
        private int maxDepth;

        TreeBuilder(int maxDepth) {
            this.maxDepth = maxDepth;
        }

        public final void startDocument() {
            root = null;
            current = null;
            depth = 0;
        }

        public final void startElement(String tag, Hashtable attributes) {
            // With maxDepth 2, a third nested element throws, and the exception ends parse as
            // well.
            if (++depth > maxDepth) {
                throw new RuntimeException("Document too deep");
            }
            ApiResponse node = new ApiResponse(tag, current);
            node.attributes = attributes;
            if (current == null) {
                root = node;
            } else {
                current.addChild(node);
            }
            current = node;
        }

        public final void characters(String text) {
            if (current != null) {
                // Text pieces of one element are joined. For <a>x<b/>y</a>, a gets xy, since x is
                // flushed at <b/> and y at </a>.
                current.text = current.text == null ? text : current.text + text;
            }
        }

        public final void endElement(String tag) {
            depth--;
            if (current != null) {
                current = current.parent;
            }
        }

        public final void endDocument() {
        }
    }
}
