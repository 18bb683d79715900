/*
 * Stand-in for Facebook's servers (part of the REST server stand-in, see RestServer.java):
 * writes answers in Facebook REST 1.0 XML style, without whitespace between elements.
 */
package restserver;

import java.util.ArrayDeque;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final ArrayDeque<String> open = new ArrayDeque<>();

    /** Starts the document with its root element. */
    Xml(String root, boolean list) {
        sb.append('<').append(root).append(" xmlns=\"http://api.facebook.com/1.0/\"");
        if (list) {
            sb.append(" list=\"true\"");
        }
        sb.append('>');
        open.push(root);
    }

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        open.push(tag);
        return this;
    }

    Xml list(String tag) {
        sb.append('<').append(tag).append(" list=\"true\">");
        open.push(tag);
        return this;
    }

    Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    Xml leaf(String tag, Object value) {
        sb.append('<').append(tag).append('>');
        text(value);
        sb.append("</").append(tag).append('>');
        return this;
    }

    Xml text(Object value) {
        String s = value == null ? "" : value.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return this;
    }

    /** Closes all open elements and returns the document. */
    String done() {
        while (!open.isEmpty()) {
            close();
        }
        return sb.toString();
    }

    /** A document whose root holds only text, e.g. a new id or "1". */
    static String scalar(String root, Object value) {
        return new Xml(root, false).text(value).done();
    }
}
