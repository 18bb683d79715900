/*
 * Carries one API call in one of two modes, chosen by the constructor. With an HttpConnection,
 * send(params, post) writes a form-encoded body and receive() reads the answer. With an
 * HttpRequest, send(params, files) only prepares a list of multipart pieces, and sendMultipart()
 * writes them through the request's stream, streaming files from the file system and reporting
 * progress. receive() and sendMultipart() hand over to each other, so either can be called in both
 * modes, and close() can be called from another thread to stop an upload between pieces or blocks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Sends the parameters of a call to the REST server and reads the answer,
 * either through an HttpConnection (form encoded) or through the raw socket
 * of an HttpRequest (multipart, with files).
 */
public final class HttpTransport {
    /**
     * Told the total size, each written byte count, and success or failure of a multipart upload;
     * the form-encoded path does not use it.
     */
    public ProgressListener progressListener;

    /** server time of the answer in milliseconds, 0 if unknown */
    public long date;

    private HttpConnection connection;
    private HttpRequest request;
    private Vector parts;
    private String boundary;
    /**
     * Volatile because close() may run on another thread while the upload loops read it.
     */
    private volatile boolean closed;

    public HttpTransport(HttpConnection connection) {
        this.connection = connection;
    }

    public HttpTransport(HttpRequest request) {
        this.request = request;
    }

    /**
     * Writes the parameters form encoded (UTF-8).
     *
     * @param post true to POST them in the body, false to leave the body empty
     */
    public final boolean send(Hashtable params, boolean post) throws IOException {
        byte[] body = formEncode(params);
        // With post false only the GET method is set; the encoded bytes are not written anywhere.
        if (!post) {
            connection.setRequestMethod(HttpConnection.GET);
            return true;
        }
        connection.setRequestMethod(HttpConnection.POST);
        // Request properties are set before the output stream is opened, since an HttpConnection
        // leaves its setup state once the stream is open; Content-Length is the encoded byte
        // count.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Content-Length", Integer.toString(body.length));
        OutputStream out = connection.openOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * Prepares a multipart/form-data body with the parameters and the files
     * (path to MIME type); the body is written by sendMultipart.
     *
     * @return false if a file cannot be read
     */
    public final boolean send(Hashtable params, Hashtable files) {
        // The boundary is a fixed prefix plus the current time in hex, so two transports prepared
        // in the same millisecond get the same boundary.
        boundary = "----------fb" + Long.toString(System.currentTimeMillis(), 16);
        // Pieces are byte arrays written as they are, or, for each file, its path as a String
        // followed by its size as a Long; sendMultipart sums the arrays and Longs for
        // Content-Length and streams the paths.
        parts = new Vector();
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";
            parts.addElement(TextCodec.toBytes(head + (String) params.get(key) + "\r\n"));
        }
        for (Enumeration e = files.keys(); e.hasMoreElements();) {
            String path = (String) e.nextElement();
            long size = fileSize(path);
            // A missing or unreadable file ends preparation with false, leaving the pieces built
            // so far in place.
            if (size < 0) {
                return false;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: " + (String) files.get(path) + "\r\n\r\n";
            parts.addElement(TextCodec.toBytes(head));
            parts.addElement(path);
            parts.addElement(new Long(size));
            parts.addElement(TextCodec.toBytes("\r\n"));
        }
        parts.addElement(TextCodec.toBytes("--" + boundary + "--\r\n"));
        return true;
    }

    /** @return the body of the answer, or null if the server did not answer 200 */
    public final byte[] receive() throws IOException {
        // In request mode the answer comes from sendMultipart, which writes the prepared body
        // first.
        if (request != null) {
            return sendMultipart();
        }
        int code = connection.getResponseCode();
        date = connection.getDate();
        // The date is taken before the status check, so it is set even when null is returned for a
        // status other than 200.
        if (code != HttpConnection.HTTP_OK) {
            return null;
        }
        InputStream in = connection.openInputStream();
        try {
            long length = connection.getLength();
            // A known length is read exactly; a negative length means unknown, and readAll reads
            // the rest.
            return length >= 0 ? readFully(in, (int) length) : SimpleHttpClient.readAll(in);
        } finally {
            in.close();
        }
    }

    /** Writes the prepared multipart body through the socket and reads the answer. */
    public final byte[] sendMultipart() throws IOException {
        if (connection != null) {
            return receive();
        }
        // The listener is read once, so every callback of this upload goes to the same listener
        // even if the field changes meanwhile.
        ProgressListener listener = progressListener;
        try {
            long total = 0;
            for (int i = 0; i < parts.size(); i++) {
                Object part = parts.elementAt(i);
                if (part instanceof byte[]) {
                    total += ((byte[]) part).length;
                } else if (part instanceof Long) {
                    total += ((Long) part).longValue();
                }
            }
            request.method = "POST";
            request.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            request.setHeader("Content-Length", Long.toString(total));
            request.setHeader("Connection", "close");
            if (listener != null) {
                listener.onBegin(total);
            }
            OutputStream out = request.sendRequest();
            // Cancellation is checked before each piece; a file piece also checks it between
            // blocks.
            for (int i = 0; i < parts.size() && !closed; i++) {
                Object part = parts.elementAt(i);
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    if (listener != null) {
                        listener.onProgress(((byte[]) part).length);
                    }
                } else if (part instanceof String) {
                    writeFile((String) part, out, listener);
                }
            }
            // A cancelled upload ends with an IOException, which the catch below reports to the
            // listener as an error before rethrowing.
            if (closed) {
                throw new IOException("Cancelled");
            }
            request.readStatusLine();
            String value = request.getHeader("Date");
            date = value == null ? 0 : com.sun.midp.io.DateParser.parse(value);
            byte[] body;
            InputStream in = request.inputStream;
            value = request.getHeader("Transfer-Encoding");
            if (value != null && value.equalsIgnoreCase("chunked")) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int size;
                // Each chunk is a size line, the data, and a CRLF that the two single reads skip;
                // a size of zero ends the loop, and anything after it is left unread.
                while ((size = SimpleHttpClient.readChunkSize(in)) > 0) {
                    data.write(readFully(in, size));
                    in.read();
                    in.read();
                }
                body = data.toByteArray();
            } else if ((value = request.getHeader("Content-Length")) != null) {
                body = readFully(in, Integer.parseInt(value.trim()));
            } else {
                body = SimpleHttpClient.readAll(in);
            }
            // The body is read in full before a status other than 200 discards it, and the
            // listener then gets onError rather than onDone.
            if (request.statusCode != 200) {
                body = null;
            }
            if (listener != null) {
                if (body == null) {
                    listener.onError();
                } else {
                    listener.onDone();
                }
            }
            return body;
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            throw e;
        }
    }

    public final void close() {
        // The flag is set first so running loops stop even if closing fails; any failure while
        // closing is ignored.
        closed = true;
        try {
            if (connection != null) {
                connection.close();
            }
            if (request != null) {
                request.close();
            }
        } catch (Throwable t) {
        }
    }

    static byte[] formEncode(Hashtable params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (out.size() > 0) {
                out.write('&');
            }
            encode(TextCodec.toBytes(key), out);
            out.write('=');
            encode(TextCodec.toBytes((String) params.get(key)), out);
        }
        return out.toByteArray();
    }

    /**
     * Letters, digits and - _ . * pass unchanged, space becomes +, and every other byte becomes %
     * and two uppercase hex digits: "a b/" gives "a+b%2F", since '/' is 0x2F, high nibble 2 and
     * low nibble 15.
     */
    private static void encode(byte[] data, ByteArrayOutputStream out) {
        final String hex = "0123456789ABCDEF";
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
                    || b == '.' || b == '*') {
                out.write(b);
            } else if (b == ' ') {
                out.write('+');
            } else {
                out.write('%');
                out.write(hex.charAt(b >> 4));
                out.write(hex.charAt(b & 15));
            }
        }
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int offset = 0;
        // A single read may return fewer bytes than asked, so it loops until the array is full; an
        // early end of stream throws.
        while (offset < length) {
            int read = in.read(data, offset, length - offset);
            if (read < 0) {
                throw new IOException("Unexpected end of data");
            }
            offset += read;
        }
        return data;
    }

    private static long fileSize(String path) {
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(path, Connector.READ);
            // -1 stands for a missing file or any failure opening it, which makes the multipart
            // send return false.
            return file.exists() ? file.fileSize() : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void writeFile(String path, OutputStream out, ProgressListener listener) throws IOException {
        FileConnection file = (FileConnection) Connector.open(path, Connector.READ);
        InputStream in = null;
        try {
            in = file.openInputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Stops on cancel or at end of file; the size of each 4096-byte block written is
            // passed to the listener.
            while (!closed && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                if (listener != null) {
                    listener.onProgress(read);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            file.close();
        }
    }
}
