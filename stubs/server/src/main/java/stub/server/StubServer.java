// A replacement for the app's backend (the v2 REST API at /v2/, plus the media and images it
// points to and the Tapad analytics URL), bound to 127.0.0.1; main() also starts the operator's header
// enrichment (HeaderEnrichment). Run it with
//   mvn -q -f stubs/server/pom.xml compile exec:java [-Dserver.port=8480] [-Dserver.token.lifetime=300]
//       [-Dserver.operator.port=8481] [-Dserver.operator.msisdn=N]
// or start it in-process with StubServer.start(port).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Seconds an access token lives; setting "server.token.lifetime", default 300. */
    static final String LIFETIME_PROPERTY = "server.token.lifetime";

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store;
    final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();
    private final Map<String, byte[]> audioCache = new ConcurrentHashMap<>();
    /** Path -> status every request to it is answered with (set by the tests). */
    final Map<String, Integer> refused = new ConcurrentHashMap<>();
    /** The requests served so far, oldest first (read by the tests). */
    final List<String> requests = new java.util.ArrayList<>();

    private StubServer(int port) throws IOException {
        store = new Store(Long.getLong(LIFETIME_PROPERTY, 300L));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new Api(store, "http://127.0.0.1:" + http.getAddress().getPort());
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port; see port()). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("server.port", 8480);
        StubServer s = start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + s.port() + "/v2/ (token lifetime "
                + s.store.tokenLifetimeSeconds + " s)");
        HeaderEnrichment.start(Integer.getInteger("server.operator.port", 8481));
    }

    // ------------------------------------------------------------------ HTTP

    private static final Pattern MEDIA = Pattern.compile("/media/([0-9a-f]+)\\.wav");
    private static final Pattern IMAGE = Pattern.compile("/images/([a-z-]+)/([^/]+)/w(\\d+)\\.png");

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/v2/"))
                serveApi(ex, path);
            else if (path.startsWith("/media/"))
                serveAudio(ex, path);
            else if (path.startsWith("/images/"))
                serveImage(ex, path);
            else if (path.startsWith("/operator/"))
                serveOperator(ex, path);
            else if (path.startsWith("/tapad/"))
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":\"server_error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String rawPath) throws IOException {
        Api.Req q = new Api.Req();
        q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        q.path = Api.trimPath(java.net.URLDecoder.decode(rawPath, StandardCharsets.UTF_8));
        Api.parseQuery(ex.getRequestURI().getRawQuery(), q.query);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            if (!h.getValue().isEmpty())
                q.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        q.rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Api.Resp r;
        if (refused.containsKey(q.path)) {
            r = Api.error(refused.get(q.path), "refused", "Refused for the test");
        } else {
            synchronized (store) {
                r = api.handle(q);
            }
        }
        String line = q.method + " /v2/" + q.path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                + (q.path.equals("batch") ? " " + batchSummary(q.rawBody) : "") + " -> " + r.status;
        System.out.println(line);
        synchronized (requests) {
            requests.add(line);
        }
        Headers out = ex.getResponseHeaders();
        r.headers.forEach(out::set);
        if (q.method.equals("HEAD")) {
            out.set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r.status, -1);
            return;
        }
        send(ex, r.status, "application/json; charset=utf-8", gson.toJson(r.body).getBytes(StandardCharsets.UTF_8));
    }

    /** A batch's sub-requests as "[METHOD url, ...]". */
    private static String batchSummary(String body) {
        List<String> subs = new java.util.ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("requests")) {
                com.google.gson.JsonObject sub = e.getAsJsonObject();
                subs.add((sub.has("method") ? sub.get("method").getAsString() : "GET") + " " + (sub.has("url") ? sub.get("url").getAsString() : ""));
            }
        } catch (RuntimeException e) {
            return "[?]";
        }
        return subs.toString();
    }

    private static final Pattern CONFIRM = Pattern.compile("/operator/confirm/([0-9a-f]+)(/accept)?");
    /** Where the operator's page sends the browser after a confirmed subscription; the app's web view closes on it. */
    static final String RETURN_URL = "http://player.service.example/subscription/confirmed";

    /** The operator's confirmation page for a subscription (RequestV2ActivateSubscription's 403 points here). */
    private void serveOperator(HttpExchange ex, String path) throws IOException {
        Matcher m = CONFIRM.matcher(path);
        if (!m.matches()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html;
        int status = 200;
        if (m.group(2) == null) {
            boolean known;
            synchronized (store) {
                known = store.confirmations.containsKey(m.group(1));
            }
            html = known ? "<p>Confirm your subscription, charged to your phone bill.</p><a id=\"confirm\" href=\"/operator/confirm/"
                    + m.group(1) + "/accept\">Confirm</a>" : "<p>This confirmation has expired.</p>";
            status = known ? 200 : 410;
        } else {
            String result;
            synchronized (store) {
                result = store.confirm(m.group(1));
            }
            System.out.println("[operator] confirmation " + m.group(1) + ": " + result);
            if ("subscribed".equals(result)) {
                ex.getResponseHeaders().set("Location", RETURN_URL);
                send(ex, 302, "text/html", null);
                return;
            }
            html = result == null ? "<p>This confirmation has expired.</p>" : "<p>Your operator declined the payment.</p>";
            status = result == null ? 410 : 402;
        }
        send(ex, status, "text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void serveAudio(HttpExchange ex, String path) throws IOException {
        Matcher m = MEDIA.matcher(path);
        String trackId = null;
        int seconds = 0;
        if (m.matches()) {
            synchronized (store) {
                trackId = store.streamKeys.get(m.group(1));
                if (trackId != null)
                    seconds = store.tracks.get(trackId).get("duration").getAsInt();
            }
        }
        if (trackId == null) {
            send(ex, 404, "text/plain", "Unknown stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final int length = seconds;
        final String id = trackId;
        byte[] data = audioCache.computeIfAbsent(trackId, k -> Media.wav(id, length));
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + path);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher rm = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (rm != null && rm.matches()) {
            int from = Integer.parseInt(rm.group(1));
            int to = rm.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(rm.group(2)));
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            send(ex, 206, "audio/wav", ex.getRequestMethod().equals("HEAD") ? null : part);
            return;
        }
        send(ex, 200, "audio/wav", ex.getRequestMethod().equals("HEAD") ? null : data);
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        int size = m.matches() ? Integer.parseInt(m.group(3)) : 0;
        if (size <= 0 || size > 2000) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] png = imageCache.get(path);
        if (png == null) {
            png = Media.png(m.group(1), m.group(2), size);
            imageCache.put(path, png);
        }
        send(ex, 200, "image/png", png);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
