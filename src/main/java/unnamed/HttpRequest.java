/*
 * Speaks HTTP/1.1 by hand over a socket connection. The constructor only parses the url into host,
 * port and path and sets the Host header. The caller must assign socket, because sendRequest and
 * readStatusLine use it without opening it. Calls go in this order: constructor, socket,
 * setHeader, sendRequest with any body written to the returned stream, then readStatusLine or
 * getContentLength, the body read from inputStream, and close. I/O errors leave these methods as
 * unchecked throws through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class HttpRequest {
    public SocketConnection socket;
    String scheme;
    public String host;
    public String port;
    String path;
    String method;
    private Hashtable requestHeaders;
    int statusCode;
    String statusText;
    private Hashtable responseHeaders;
    InputStream inputStream;
    private OutputStream outputStream;

    public HttpRequest(String url, String proxyHost, String proxyPort) throws IOException {
        this.socket = null;
        this.scheme = "http://";
        this.host = "";
        this.port = "80";
        this.path = "";
        this.method = "GET";
        this.requestHeaders = new Hashtable();
        this.statusCode = -1;
        this.statusText = "";
        this.responseHeaders = new Hashtable();
        this.inputStream = null;
        this.outputStream = null;
        // Only the http scheme is accepted; the port defaults to 80.
        if(!url.startsWith("http://")) {
            throw new IOException("Invalid url scheme, could not open connection.");
        }

        int slash = url.indexOf("/", this.scheme.length());
        if(slash < 0) {
            this.host = url.substring(this.scheme.length());
            this.path = "/";
        }
        else {
            this.host = url.substring(this.scheme.length(), slash);
            this.path = url.substring(slash);
        }

        // A host part such as name:81 splits into host name and port 81; a colon at index 0 stays
        // in the host.
        int index = this.host.indexOf(":");
        if(index > 0) {
            this.port = this.host.substring(":".length() + index);
            this.host = this.host.substring(0, index);
        }

        // The Host header keeps the target host and port even when a proxy replaces them below.
        this.requestHeaders.put("Host", this.host + ":" + this.port);
        // with a proxy the request goes to the proxy and carries the full url
        if(proxyHost == null) {
        }
        else if(proxyHost.length() <= 0) {
        }
        else if(proxyPort == null) {
        }
        else if(proxyPort.length() <= 0) {
        }
        else {
            // Both proxy values must be non-empty; an http prefix on the proxy host is stripped.
            index = proxyHost.indexOf("http://");
            if(index == -1) {
                this.host = proxyHost;
            }
            else {
                this.host = proxyHost.substring(index + "http://".length());
            }

            this.port = proxyPort;
            this.path = url;
        }
    }

    /**
     * Closes input, output, then the socket, each only if it was opened.
     */
    public final void close() {
        try {
            if(this.inputStream != null) {
                this.inputStream.close();
            }

            if(this.outputStream != null) {
                this.outputStream.close();
            }

            if(this.socket != null) {
                this.socket.close();
            }
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes the request line, each header and the blank line that ends the head, using
     * String.getBytes, and logs the head's byte count. Header order follows the Hashtable's
     * enumeration. The stream stays open for a body, and readStatusLine flushes it.
     */
    public final OutputStream sendRequest() {
        try {
            StringBuffer sent = new StringBuffer();
            this.outputStream = this.socket.openOutputStream();
            String line = this.method + " " + this.path + " " + "HTTP/1.1" + "\r\n";
            this.outputStream.write(line.getBytes());
            sent.append(line);
            Enumeration names = this.requestHeaders.keys();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                String value = (String)this.requestHeaders.get(name);
                String header = name + ": " + value + "\r\n";
                sent.append(header);
                this.outputStream.write(header.getBytes());
            }

            this.outputStream.write("\r\n".getBytes());
            sent.append("\r\n");
            TraceLog.recordResult(sent.toString().getBytes().length);
            return this.outputStream;
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void setHeader(String name, String value) {
        this.requestHeaders.put(name, value);
    }

    // value of a response header, the name compared without case
    public final String getHeader(String name) {
        Enumeration names = this.responseHeaders.keys();
        while(names.hasMoreElements()) {
            String key = (String)names.nextElement();
            if(key.equalsIgnoreCase(name)) {
                return (String)this.responseHeaders.get(key);
            }
        }
        return null;
    }

    /**
     * Reads the response head first if needed. Returns -1 when the value is missing or not a
     * number. The lookup uses the exact name Content-Length, unlike getHeader.
     */
    public final long getContentLength() {
        if(this.statusCode == -1) {
            this.readStatusLine();
        }

        long length = -1;
        try {
            length = Long.parseLong(((String)this.responseHeaders.get("Content-Length")));
        }
        catch(NumberFormatException e) {
        }

        return length;
    }

    /**
     * Flushes the request, then reads the status line byte by byte until CR LF. matched counts
     * terminator bytes seen in a row. The CR was already appended and is deleted, while the LF is
     * never appended. For HTTP/1.1 200 OK the code is 200 and the text OK; a line without two
     * spaces raises IOException.
     */
    final void readStatusLine() {
        try {
            this.outputStream.flush();
            this.inputStream = this.socket.openInputStream();
            InputStream in = this.inputStream;
            StringBuffer line = new StringBuffer();
            int[] terminator = new int[]{13, 10};
            int matched = 0;
            int read;
            while((read = in.read()) != -1) {
                if(read == terminator[matched]) {
                    ++matched;
                }
                else {
                    matched = 0;
                }

                if(matched == 2) {
                    line.deleteCharAt(line.length() - 1);
                    break;
                }

                line.append(((char)read));
            }

            String status = line.toString();
            int first = status.indexOf(" ");
            int second = status.indexOf(" ", first + 1);
            if(first != -1 && second != -1) {
                this.statusCode = Integer.parseInt(status.substring(first + 1, second));
                this.statusText = status.substring(second + 1);
                this.readHeaders(this.inputStream);
                return;
            }

            throw new IOException("Invalid format on server response in status line.");
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * matched is not reset after a line's CR LF, so a CR LF right after it reaches 4 and ends the
     * head, while any other byte resets it. Each line splits at its first colon and the value is
     * trimmed. A repeated name keeps its last value, and lines with no colon or a leading colon
     * are dropped.
     */
    private void readHeaders(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int[] terminator = new int[]{13, 10, 13, 10};
        int matched = 0;
        int read;
        while((read = in.read()) != -1) {
            if(read == terminator[matched]) {
                ++matched;
            }
            else {
                matched = 0;
            }

            if(matched == 2) {
                line.deleteCharAt(line.length() - 1);
                String header = line.toString();
                int colon = header.indexOf(":");
                if(colon > 0) {
                    String name = header.substring(0, colon);
                    String value = header.substring(colon + 1);
                    this.responseHeaders.put(name, value.trim());
                }

                line = new StringBuffer();
                continue;
            }

            if(matched == 4) {
                break;
            }

            line.append(((char)read));
        }

        Enumeration names = this.responseHeaders.keys();
        while(names.hasMoreElements()) {
            String name = ((String)names.nextElement());
            this.responseHeaders.get(name);
        }
    }

    /**
     * Reads the rest of the body up to end of stream.
     */
    public final void drainBody() throws IOException {
        StringBuffer body = new StringBuffer();
        int read;
        while((read = this.inputStream.read()) != -1) {
            body.append(((char)read));
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged; the
        // return type only lets callers write throw rethrow(...) so that the compiler sees the
        // path end.
        throw (T) thrown;
    }
}
