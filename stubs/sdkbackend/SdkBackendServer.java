// Stand-in for the SDK's backend (the server SdkApi calls at SdkUrlApi.urlPrefix + urlHost + path):
// a small HTTP server on 127.0.0.1 that answers each form POST from its values and from what
// earlier requests stored in the shared BackendStore. Each area adds its routes from its own class.
package sdkbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SdkBackendServer {

    /**
     * Answers one request: params are the form fields and query values; returns the reply body.
     */
    public interface Route {
        String handle(Map<String, String> params) throws Exception;
    }

    private static final BackendStore STORE = new BackendStore();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public static BackendStore store() {
        return STORE;
    }

    /**
     * Binds 127.0.0.1 on a free port, registers every area's routes and points the SDK's
     * SDK_HOST setting at it.
     */
    public static SdkBackendServer start() {
        try {
            SdkBackendServer s = new SdkBackendServer();
            UserRoutes.register(s);
            OrderRoutes.register(s);
            StorageRoutes.register(s);
            EventRoutes.register(s);
            s.server.start();
            System.setProperty("flow.channel.SDK_HOST", "127.0.0.1:" + s.getPort());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SdkBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
    }

    public void route(String path, Route handler) {
        routes.put(path, handler);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The reply for a done request: {"ret":1,"msg":"success","content":content}.
     */
    public static String ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", "success").put("content", content).toString();
    }

    /**
     * The reply for a refused request: {"ret":0,"msg":msg}.
     */
    public static String fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg).toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                code = 404;
                body = "no route " + exchange.getRequestURI().getPath();
            } else {
                body = route.handle(params);
            }
        } catch (Throwable e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
