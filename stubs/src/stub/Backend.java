package stub;

/*
 * STAND-IN BACKEND. The app's real server can't be had here, so this small HTTP server (the JDK's
 * com.sun.net.httpserver plus Gson) answers the routes that the app's AuthService calls, with
 * in-memory state seeded from the JSON files in stubs/data. Each area's routes live in its own
 * *Routes class. Run it alone with: java stub.Backend [port]
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    /** Handles one request; the returned object is written as JSON (or a Req.Status / Req.Raw). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private Backend(int port) throws IOException {
        store = new Store(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        RechargeRoutes.register(this);
        BillRoutes.register(this);
        DmtRoutes.register(this);
        PayoutRoutes.register(this);
        ReportRoutes.register(this);
        FundRoutes.register(this);
    }

    /** Starts a backend with freshly seeded state; port 0 takes a free port. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A route for one exact path ("api/logout"). */
    public void route(String method, String path, Handler h) {
        exact.put(method + " " + path, h);
    }

    /** A route for every path that starts with a prefix ("api/getbalance/"). */
    public void routePrefix(String method, String prefix, Handler h) {
        prefixes.put(method + " " + prefix, h);
    }

    /** The reply for a request without a valid token. */
    public static Req.Status unauthorized() {
        return new Req.Status(401, Map.of("status", "ERR", "message", "Unauthenticated"));
    }

    private Handler find(String method, String path) {
        Handler h = exact.get(method + " " + path);
        if (h != null) return h;
        String best = null;
        for (String key : prefixes.keySet())
            if ((method + " " + path).startsWith(key) && (best == null || key.length() > best.length())) best = key;
        return best == null ? null : prefixes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(ex);
            Handler h = find(r.method, r.path);
            Object reply = h == null
                    ? new Req.Status(404, Map.of("status", "ERR", "message", "Not found: " + r.path))
                    : h.handle(r);
            if (reply instanceof Req.Status) {
                code = ((Req.Status) reply).code;
                reply = ((Req.Status) reply).body;
            }
            if (reply instanceof Req.Raw) {
                type = ((Req.Raw) reply).contentType;
                out = ((Req.Raw) reply).bytes;
            } else {
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = gson.toJson(Map.of("status", "ERR", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceFirst("^/", ""));
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
            if (!e.getValue().isEmpty()) r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r);
        } else if (ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
        } else if (ct.startsWith("application/json") && body.length > 0) {
            Map<?, ?> json = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<?, ?> e : json.entrySet())
                if (e.getValue() != null) r.params.put(String.valueOf(e.getKey()), plain(e.getValue()));
        }
        return r;
    }

    /** JSON numbers read as doubles: whole ones are given back without ".0". */
    private static String plain(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            r.params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;              // after "--boundary\r\n"
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, next - 2 - (headEnd + 4)); // minus the "\r\n" before the delimiter
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                r.files.put(name, content.toByteArray());
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.params.put(name, content.toString(StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend listening on " + b.url());
    }
}
