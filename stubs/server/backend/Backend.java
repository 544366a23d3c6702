// Stand-in for the app's backend (the real servers can't be had here): a small HTTP server on the
// JDK's com.sun.net.httpserver that answers exactly the calls the app makes, from the in-memory
// Store seeded from stubs/server/data. REST under /GW_PSS/rest, the generic data service under
// /GW_PSS/webservice, uploads under /GW_FILE, downloads under /GW_RES/static, and the class
// cameras' service under /public (Cameras).
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

    /** One call: the form and query parameters, and the caller's session. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A failure the app shows: errorId/detailMsg for REST, ID/MESSAGE for the data service. */
    public static class Fail extends Exception {
        final String id;

        public Fail(String id, String message) {
            super(message);
            this.id = id;
        }
    }

    public final Store store;
    public final Map<String, Route> routes = new HashMap<>();
    public final Map<String, Route> requests = new HashMap<>();
    /** Web pages the app opens in a WebView: path after "/GW_PSS" (such as "/static/html/...") -> HTML text. */
    public final Map<String, Route> pages = new HashMap<>();
    /** Where the app reaches this stand-in ("http://localhost:port"), known once it is started. */
    public String base;
    private final File files;
    private HttpServer server;

    public Backend(File data) throws IOException {
        store = new Store(data);
        files = Files.createTempDirectory("maas-files").toFile();
        Webservice.register(this);
        Start.register(this);
        // each area's calls
        Messages.register(this);
        Chat.register(this);
        Media.register(this);
        Attendance.register(this);
        Classes.register(this);
        Teaching.register(this);
        Live.register(this);
        Food.register(this);
        Health.register(this);
        SchoolAdmin.register(this);
        Resources.register(this);
        Wallet.register(this);
        Settings.register(this);
        Push.register(this);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/GW_PSS/rest/", ex -> answer(ex, route(ex.getRequestURI().getPath().substring(7)), false));
        server.createContext("/GW_PSS/webservice/", ex -> answer(ex, routes.get(ex.getRequestURI().getPath().substring(7)), true));
        server.createContext("/GW_PSS/static/", this::page);
        server.createContext("/GW_FILE/", this::upload);
        server.createContext("/GW_RES/static/", this::download);
        server.createContext("/public/", new Cameras(this)::answer);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    /** The route of a path, or of its folder ("/a/b/*") for a path that ends in a value. */
    private Route route(String path) {
        Route route = routes.get(path);
        return route != null ? route : routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the routes; REST answers PssGenericResponse JSON, the data service WebserviceResponse. */
    private void answer(HttpExchange ex, Route route, boolean webservice) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        try {
            if (route == null) {
                send(ex, 404, "text/plain", ("no such call: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object data = route.handle(new Req(this, form(ex)));
            String json = data instanceof String ? (String) data : JSON.toJSONString(data);
            put(body, webservice, "JSON", json);
        } catch (Fail f) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put(webservice ? "ID" : "errorId", f.id);
            err.put(webservice ? "MESSAGE" : "detailMsg", f.getMessage());
            put(body, webservice, "EXCEPTION", JSON.toJSONString(err));
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> err = new LinkedHashMap<>();
            err.put(webservice ? "ID" : "errorId", "500");
            err.put(webservice ? "MESSAGE" : "detailMsg", String.valueOf(e));
            put(body, webservice, "EXCEPTION", JSON.toJSONString(err));
        }
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void put(Map<String, Object> body, boolean webservice, String type, String json) {
        if (webservice) {
            body.put("DATA_TYPE", type);
            body.put("DATA_CONTENT", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        } else {
            body.put("dataType", type);
            body.put("dataContent", json);
        }
    }

    /** A web page: the HTML its route builds, or 404 when there is no such page or it fails. */
    private void page(HttpExchange ex) throws IOException {
        Route route = pages.get(ex.getRequestURI().getPath().substring(7));
        Object html;
        try {
            html = route == null ? null : route.handle(new Req(this, form(ex)));
        } catch (Exception e) {
            html = null;
        }
        if (html == null) {
            send(ex, 404, "text/plain", ("no such page: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Multipart upload: each file part is stored as client/<baseurl>/...; answers their paths. */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, Object> parts = Multipart.parse(ex);
        String base = String.valueOf(parts.getOrDefault("baseurl", "other"));
        List<String> paths = new java.util.ArrayList<>();
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            if (part.getValue() instanceof Multipart.FilePart) {
                Multipart.FilePart file = (Multipart.FilePart) part.getValue();
                String name = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')) : "";
                String path = "client/" + base + "/" + UUID.randomUUID() + name;
                File out = new File(files, path);
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), file.bytes);
                paths.add(path);
            }
        }
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(paths).getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        File f = new File(files, ex.getRequestURI().getPath().substring("/GW_RES/static/".length()));
        if (!f.isFile() || !f.getCanonicalPath().startsWith(files.getCanonicalPath())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), form);
        decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
        return form;
    }

    private static void decode(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the stand-in on its own: java backend.Backend [port] [data dir]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("backend stand-in on http://localhost:" + new Backend(data).start(port));
    }
}
