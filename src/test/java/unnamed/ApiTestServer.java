package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import restserver.RestServer;

/**
 * The server side of the API tests: the REST stand-in (restserver.RestServer)
 * behind a small recording front on 127.0.0.1. The front keeps the parameters
 * of every call and passes it on to the stand-in, or gives a canned answer
 * when one is queued. The program's Rest-Server-Url and Login-Url point at
 * the front.
 */
final class ApiTestServer {
    static RestServer standIn;
    private static HttpServer front;
    private static final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
    private static final LinkedList<Object[]> canned = new LinkedList<Object[]>();
    private static String slowMethod;
    private static long slowMillis;

    private ApiTestServer() {
    }

    /**
     * Runs once per JVM. Port 0 takes a free port, and the front's URL goes into the program's
     * properties.
     */
    static synchronized void start() throws Exception {
        if (front != null) {
            return;
        }
        standIn = new RestServer(new File(RestServer.DEFAULT_SEED));
        standIn.start(0);
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // A pool, so a call held up by delayNext does not stop others from being served.
        front.setExecutor(Executors.newCachedThreadPool());
        front.start();
        String url = "http://127.0.0.1:" + front.getAddress().getPort() + "/restserver.php";
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Rest-Server-Url", url);
        properties.put("Login-Url", url);
        TestMidlet.install(properties);
    }

    /** A stand-in fresh from the seed for the next calls (tests whose job changes the stand-in's state). */
    static synchronized void restartStandIn() throws Exception {
        restartStandIn(new File(RestServer.DEFAULT_SEED));
    }

    /** A stand-in fresh from this seed for the next calls. */
    static synchronized void restartStandIn(File seed) throws Exception {
        start();
        standIn.stop();
        standIn = new RestServer(seed);
        standIn.start(0);
    }

    /** The next call gets this answer instead of the stand-in's. */
    static synchronized void answerNext(int status, String body) {
        // Queued in order. Each call takes the next answer whatever its method.
        canned.add(new Object[] { Integer.valueOf(status), body });
    }

    /** The next call of this method is answered after this delay (a slow network). */
    static synchronized void delayNext(String method, long millis) {
        // Only one delay is held; a second call replaces it, and it is cleared once used.
        slowMethod = method;
        slowMillis = millis;
    }

    /**
     * @return the parameters of the last call with this method, each value
     *         with one char per byte (as signed)
     */
    static synchronized Map<String, String> lastCall(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (method.equals(calls.get(i).get("method"))) {
                return calls.get(i);
            }
        }
        throw new AssertionError("no call of " + method);
    }

    /** @return how many calls of this method were made so far */
    static synchronized int count(String method) {
        return count(method, "method", method);
    }

    /** @return how many calls of this method with this parameter value were made so far */
    static synchronized int count(String method, String key, String value) {
        int n = 0;
        for (Map<String, String> call : calls) {
            // count(method) passes "method" as the key, so every call of that method matches.
            n += method.equals(call.get("method")) && value.equals(call.get(key)) ? 1 : 0;
        }
        return n;
    }

    /** @return the signature the server expects for these parameters */
    static String signature(Map<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder();
        // Keys are sorted and sig is left out. Pairs are joined with no separator and the secret
        // is appended. For example, a=1, b=2 and secret s give MD5 of "a=1b=2s".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("sig")) {
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        text.append(secret);
        // ISO-8859-1, because each recorded char stands for one sent byte.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("ISO-8859-1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Two lowercase hex digits per byte, so the result is always 32 chars.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<String, String>();
        // Each byte becomes one char. Pairs without '=' or with an empty name are dropped.
        for (String pair : new String(body, "ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
                        URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        Object[] answer;
        long delay = 0;
        // Recording, taking an answer and taking the delay happen under one lock. The sleep comes
        // after it, so other calls are served meanwhile.
        synchronized (ApiTestServer.class) {
            calls.add(params);
            answer = canned.poll();
            if (slowMethod != null && slowMethod.equals(params.get("method"))) {
                slowMethod = null;
                delay = slowMillis;
            }
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
        int status;
        byte[] reply;
        if (answer != null) {
            status = ((Integer) answer[0]).intValue();
            reply = ((String) answer[1]).getBytes("UTF-8");
        } else {
            HttpURLConnection forward = (HttpURLConnection) new URL(standIn.getBaseUrl() + "/restserver.php").openConnection();
            forward.setDoOutput(true);
            forward.setRequestMethod("POST");
            forward.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            OutputStream out = forward.getOutputStream();
            out.write(body);
            out.close();
            status = forward.getResponseCode();
            // At 400 and above the body comes from the error stream, which may be null; readAll
            // gives an empty body then.
            reply = readAll(status < 400 ? forward.getInputStream() : forward.getErrorStream());
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in == null) {
            return data.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            data.write(buffer, 0, read);
        }
        in.close();
        return data.toByteArray();
    }
}
