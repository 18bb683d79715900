/*
 * Stand-in for Facebook's servers, for running and testing the MIDlet without them: the REST API
 * (restserver.php, see Api.java for the methods), the images whose URLs it hands out, photo and
 * video uploads, the operator proxy (a request line with an absolute URL is served by its path),
 * the upgrade server and the usage-report URL. Plain Java SE 8, no dependencies.
 *
 * Start:  java -cp <classes> restserver.RestServer [port] [seed file] [sessions file]
 *         (defaults: 8080 and stubs/restserver/restserver.data; listens on 127.0.0.1). With a sessions
 *         file the sessions handed out (and their expiry) are kept there and still valid after a restart,
 *         as Facebook's sessions outlive a restart of the phone's program.
 * In a test:  RestServer s = new RestServer(new File("stubs/restserver/restserver.data"));
 *             s.start(0); ... s.getPort() ... s.expireSessions(); ... s.stop();
 *
 * Paths (any host; the same through the proxy):
 *   .../restserver.php        the API: POST form-encoded or multipart/form-data, or GET with a query
 *   /img/{u|p|v}/ID/SIZE      images: an uploaded photo's bytes, else a generated one-colour PNG
 *   /video/VID                an uploaded video's bytes
 *   /upgrade?...&type=main    upgrade check: 302 to /upgrade/Facebook.jad when the seed says "upgrade = on"
 *   /upgrade/Facebook.jad|jar the offered JAD (generated) and JAR (the seed's upgrade_jar file)
 *   /usage?...                usage report: recorded (getUsageReports) and logged
 *   /admin/expire[?session_key=K]  expires one or all sessions (the next call gets error 102)
 * Each request is logged on stdout in one line. The HTTP is written by hand (not com.sun.net.httpserver)
 * because the program's socket clients (HttpRequest, SimpleHttpClient) look up the header names
 * "Content-Length" and "Date" case-sensitively, and read until the connection closes.
 */
package restserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import restserver.Api.Upload;
import restserver.Data.Photo;
import restserver.Data.Video;

public final class RestServer {
    public static final String DEFAULT_SEED = "stubs/restserver/restserver.data";

    private static final class Response {
        int code = 200;
        String type = "text/plain";
        byte[] body = new byte[0];
        String location, note = "";
    }

    private final Api api;
    private ServerSocket server;
    private Thread acceptor;
    private final List<String> usageReports = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> upgradeChecks = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private File sessionsFile;

    /** Seeds from stubs/restserver/restserver.data (relative to the working directory). */
    public RestServer() throws IOException {
        this(new File(DEFAULT_SEED));
    }

    public RestServer(File seed) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            api = new Api(Data.load(r));
        }
    }

    /** Takes up the sessions kept in the file (if it exists) and keeps every change of them there. */
    public void keepSessionsIn(File file) throws IOException {
        synchronized (api) {
            sessionsFile = file;
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split(" ");
                    if (f.length == 4) {
                        Api.Session s = new Api.Session();
                        s.key = f[0];
                        s.uid = f[1];
                        s.secret = f[2];
                        s.expired = f[3].equals("expired");
                        api.sessions.put(s.key, s);
                    }
                }
            }
            api.sessionsChanged = this::saveSessions;
        }
    }

    private void saveSessions() {
        synchronized (api) {
            if (sessionsFile == null) {
                return;
            }
            StringBuilder text = new StringBuilder();
            for (Api.Session s : api.sessions.values()) {
                text.append(s.key).append(' ').append(s.uid).append(' ').append(s.secret).append(' ')
                        .append(s.expired ? "expired" : "live").append('\n');
            }
            try {
                Files.write(sessionsFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.out.println("restserver: cannot keep the sessions in " + sessionsFile + ": " + e);
            }
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and serves on background threads. */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        api.base = getBaseUrl();
        acceptor = new Thread(this::acceptLoop, "restserver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** e.g. http://127.0.0.1:8080; the API is at getBaseUrl() + "/restserver.php". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Stops listening (and returns once the port is released). */
    public synchronized void stop() {
        try {
            server.close();
            acceptor.join(5000);
        } catch (IOException | InterruptedException e) {
            // closing anyway
        }
    }

    /** Expires one session (the key auth.login handed out); returns false if unknown. */
    public boolean expireSession(String sessionKey) {
        synchronized (api) {
            Api.Session s = api.sessions.get(sessionKey);
            if (s != null) {
                s.expired = true;
                saveSessions();
            }
            return s != null;
        }
    }

    /** Expires every session handed out so far; returns how many were live. */
    public int expireSessions() {
        synchronized (api) {
            int n = 0;
            for (Api.Session s : api.sessions.values()) {
                n += s.expired ? 0 : 1;
                s.expired = true;
            }
            saveSessions();
            return n;
        }
    }

    /** Live session keys, oldest first. */
    public List<String> getSessionKeys() {
        synchronized (api) {
            List<String> keys = new ArrayList<>();
            for (Api.Session s : api.sessions.values()) {
                if (!s.expired) {
                    keys.add(s.key);
                }
            }
            return keys;
        }
    }

    public void setUpgradeOffered(boolean offered) {
        synchronized (api) {
            api.data.upgradeOffered = offered;
        }
    }

    /** The query strings of the usage reports received, oldest first. */
    public List<String> getUsageReports() {
        return new ArrayList<>(usageReports);
    }

    /** The query strings of the upgrade checks received, oldest first. */
    public List<String> getUpgradeChecks() {
        return new ArrayList<>(upgradeChecks);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : DEFAULT_SEED;
        RestServer s = new RestServer(new File(seed));
        if (args.length > 2) {
            s.keepSessionsIn(new File(args[2]));
        }
        s.start(port);
        System.out.println("restserver: listening on " + s.getBaseUrl() + " (seed " + seed + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "restserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.out.println("restserver: accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.trim().length() == 0) {
                return;
            }
            String[] request = line.trim().split("\\s+");
            String method = request[0], target = request.length > 1 ? request[1] : "/";
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String h;
            while ((h = readLine(in)) != null && h.length() > 0) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            String path = target, query = "";
            if (path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8)) {
                int slash = path.indexOf('/', path.indexOf("//") + 2); // absolute URL: a request through the proxy
                path = slash < 0 ? "/" : path.substring(slash);
            }
            int q = path.indexOf('?');
            if (q >= 0) {
                query = path.substring(q + 1);
                path = path.substring(0, q);
            }
            Response r;
            try {
                r = route(path, query, headers, body);
            } catch (Exception e) {
                r = new Response();
                r.code = 500;
                r.body = e.toString().getBytes(StandardCharsets.UTF_8);
                r.note = "failed: " + e;
                e.printStackTrace(System.out);
            }
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(r.code).append(' ').append(reason(r.code)).append("\r\n");
            head.append("Date: ").append(date.format(new Date())).append("\r\n");
            head.append("Server: restserver\r\n");
            head.append("Content-Type: ").append(r.type).append("\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\n");
            if (r.location != null) {
                head.append("Location: ").append(r.location).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equalsIgnoreCase("HEAD")) {
                out.write(r.body);
            }
            out.flush();
            System.out.println("restserver: " + method + " " + (target.length() > 100 ? target.substring(0, 100) + "..." : target)
                    + " -> " + r.code + " " + r.note);
        } catch (IOException e) {
            System.out.println("restserver: connection failed: " + e);
        }
    }

    private static String reason(int code) {
        // Any code other than 200, 302, 400 and 404 gets the reason phrase "Error", so a 500 goes
        // out as "500 Error", where HTTP names it "Internal Server Error"; a client that shows or
        // checks the phrase sees the difference.
        return code == 200 ? "OK" : code == 302 ? "Found" : code == 404 ? "Not Found" : code == 400 ? "Bad Request" : "Error";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && size.length() > 0) {
                        // trailer
                    }
                    break;
                }
                body.write(readFully(in, n));
                readLine(in);
            }
        } else if (headers.containsKey("Content-Length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("Content-Length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0, r;
        while (got < n && (r = in.read(b, got, n - got)) != -1) {
            got += r;
        }
        return got == n ? b : Arrays.copyOf(b, got);
    }

    // ---- routes ----

    private Response route(String path, String query, Map<String, String> headers, byte[] body) throws IOException {
        Response r = new Response();
        if (path.endsWith("restserver.php")) {
            Map<String, String> params = new LinkedHashMap<>();
            List<Upload> files = new ArrayList<>();
            form(query.getBytes(StandardCharsets.ISO_8859_1), params);
            String type = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "";
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                for (Upload u : multipart(body, type)) {
                    if (u.filename == null) {
                        params.put(u.name, new String(u.data, StandardCharsets.UTF_8));
                    } else {
                        files.add(u);
                    }
                }
            } else {
                form(body, params);
            }
            String xml = api.call(params, files);
            r.type = "text/xml; charset=utf-8";
            r.body = xml.getBytes(StandardCharsets.UTF_8);
            r.note = params.get("method") + (files.isEmpty() ? "" : " (" + files.get(0).data.length + " bytes uploaded)") + " -> " + summary(xml);
        } else if (path.startsWith("/img/")) {
            image(path, r);
        } else if (path.startsWith("/video/")) {
            Video v;
            synchronized (api) {
                v = api.data.videos.get(path.substring("/video/".length()));
            }
            if (v == null) {
                r.code = 404;
            } else {
                r.type = v.mime;
                r.body = v.data;
            }
        } else if (path.startsWith("/upgrade")) {
            upgrade(path, query, r);
        } else if (path.startsWith("/usage")) {
            usageReports.add(query);
            r.body = "OK".getBytes(StandardCharsets.ISO_8859_1);
            r.note = "usage report recorded: " + query;
        } else if (path.equals("/admin/expire")) {
            Map<String, String> p = new LinkedHashMap<>();
            form(query.getBytes(StandardCharsets.ISO_8859_1), p);
            int n = p.containsKey("session_key") ? (expireSession(p.get("session_key")) ? 1 : 0) : expireSessions();
            r.body = ("expired " + n + "\n").getBytes(StandardCharsets.ISO_8859_1);
            r.note = "expired " + n + " session(s)";
        } else {
            r.code = 404;
            r.body = "not found".getBytes(StandardCharsets.ISO_8859_1);
        }
        return r;
    }

    private static String summary(String xml) {
        int start = xml.indexOf('<', xml.indexOf("?>") + 2) + 1;
        String root = xml.substring(start, xml.indexOf(' ', start));
        if (root.equals("error_response")) {
            return "error " + xml.replaceAll("(?s).*<error_code>(.*?)</error_code><error_msg>(.*?)</error_msg>.*", "$1 $2");
        }
        String text = xml.substring(xml.indexOf('>', start) + 1, xml.lastIndexOf("</"));
        return root + (text.startsWith("<") || text.length() > 40 ? "" : " " + text);
    }

    /** Decodes application/x-www-form-urlencoded bytes (UTF-8 after %-decoding) into params. */
    private static void form(byte[] s, Map<String, String> params) {
        int start = 0;
        for (int i = 0; i <= s.length; i++) {
            if (i == s.length || s[i] == '&') {
                if (i > start) {
                    int eq = start;
                    while (eq < i && s[eq] != '=') {
                        eq++;
                    }
                    params.put(decode(s, start, eq), eq < i ? decode(s, eq + 1, i) : "");
                }
                start = i + 1;
            }
        }
    }

    private static String decode(byte[] s, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            if (s[i] == '+') {
                out.write(' ');
            } else if (s[i] == '%' && i + 2 < to && Character.digit(s[i + 1], 16) >= 0 && Character.digit(s[i + 2], 16) >= 0) {
                out.write(Character.digit(s[i + 1], 16) * 16 + Character.digit(s[i + 2], 16));
                i += 2;
            } else {
                out.write(s[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<Upload> multipart(byte[] body, String contentType) {
        List<Upload> parts = new ArrayList<>();
        String boundary = contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Upload u = new Upload();
            u.type = "application/octet-stream";
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (h.toLowerCase().startsWith("content-disposition:")) {
                    u.name = h.replaceFirst("(?i).*[; ]name=\"([^\"]*)\".*", "$1");
                    u.filename = h.toLowerCase().contains("filename=") ? h.replaceFirst("(?i).*filename=\"([^\"]*)\".*", "$1") : null;
                } else if (h.toLowerCase().startsWith("content-type:")) {
                    u.type = h.substring("content-type:".length()).trim();
                }
            }
            u.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(u);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- images, upgrade ----

    private void image(String path, Response r) throws IOException {
        String[] f = path.split("/"); // "", "img", kind, id, size
        if (f.length != 5) {
            r.code = 404;
            return;
        }
        String kind = f[2], id = f[3], size = f[4];
        if (kind.equals("p")) {
            Photo ph;
            synchronized (api) {
                ph = api.data.photos.get(id);
            }
            if (ph != null && ph.data != null) {
                r.type = ph.mime.startsWith("image/") ? ph.mime : "image/jpeg";
                r.body = ph.data;
                r.note = "uploaded photo " + id;
                return;
            }
        }
        int[] wh = kind.equals("u") ? (size.equals("square") ? new int[] {50, 50} : size.equals("small") ? new int[] {50, 75}
                : size.equals("big") ? new int[] {200, 200} : new int[] {100, 100})
                : kind.equals("icon") ? new int[] {16, 16}
                : size.equals("small") ? new int[] {75, 56} : size.equals("big") ? new int[] {604, 453} : new int[] {130, 97};
        r.type = "image/png";
        r.body = images.computeIfAbsent(path, k -> png(wh[0], wh[1], id));
        r.note = "image " + wh[0] + "x" + wh[1];
    }

    private static byte[] png(int w, int h, String seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void upgrade(String path, String query, Response r) throws IOException {
        String jar;
        String version;
        boolean offered;
        synchronized (api) {
            jar = api.data.upgradeJar;
            version = api.data.upgradeVersion;
            offered = api.data.upgradeOffered;
        }
        if (path.endsWith(".jad")) {
            long size = jar.length() > 0 && new File(jar).isFile() ? new File(jar).length() : 0;
            r.type = "text/vnd.sun.j2me.app-descriptor";
            r.body = ("MIDlet-Name: Facebook\nMIDlet-Vendor: SonyEricsson\nMIDlet-Version: " + version
                    + "\nMIDlet-Jar-URL: " + getBaseUrl() + "/upgrade/Facebook.jar\nMIDlet-Jar-Size: " + size
                    + "\nMIDlet-1: Facebook,,com.sonyericsson.fb.FbMIDlet\nMicroEdition-Configuration: CLDC-1.1"
                    + "\nMicroEdition-Profile: MIDP-2.0\n").getBytes(StandardCharsets.UTF_8);
            r.note = "upgrade JAD " + version;
        } else if (path.endsWith(".jar")) {
            if (jar.length() > 0 && new File(jar).isFile()) {
                r.type = "application/java-archive";
                r.body = Files.readAllBytes(new File(jar).toPath());
                r.note = "upgrade JAR " + jar;
            } else {
                r.code = 404;
                r.note = "no upgrade_jar in the seed";
            }
        } else {
            upgradeChecks.add(query);
            r.note = "upgrade check " + query + ": ";
            Map<String, String> p = new LinkedHashMap<>();
            form(query.getBytes(StandardCharsets.ISO_8859_1), p);
            if (offered && (!p.containsKey("type") || p.get("type").equals("main"))) {
                r.code = 302;
                r.location = getBaseUrl() + "/upgrade/Facebook.jad";
                r.note += "offered " + version;
            } else {
                r.note += "none";
            }
        }
    }
}
