package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the shop's servers, which can't be had here: one loopback HTTP server that serves
 * the settings, the menu and the loader icon kept in stubs/data, answers the keyword suggest call
 * from stubs/data/suggest_words.txt, and answers the NoAccess page for the external URL it is sent.
 * start() also sends java.net.URL's https connections for the shop's two hosts to it, since the
 * app names them in fixed URLs. OkHttp does not go through java.net.URL, so the settings' NoAccess
 * entry names this server on localhost, a host that the settings allow.
 */
public final class ShopServer {
    public static final String PORT_PROPERTY = "shopstub.port";
    /** While this system property is "true", every request answers 503, as the shop's server does when it is down. */
    public static final String DOWN_PROPERTY = "shopstub.down";
    private static final Path DATA = Paths.get("stubs", "data");
    private static final List<String> HOSTS = List.of("www.picturebook-shop.example", "suggest.example");
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private ShopServer() {
    }

    /**
     * Starts the server once per JVM (Robolectric loads this class anew in each sandbox, and the
     * URL handler factory can be set only once); its port is in the PORT_PROPERTY system property.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty(PORT_PROPERTY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LoopbackHandler() : null);
    }

    /** https for the shop's hosts goes to this server; no other host is reachable here. */
    private static final class LoopbackHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOSTS.contains(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
            return new URL("http", LOOPBACK, port, url.getFile()).openConnection();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (Boolean.getBoolean(DOWN_PROPERTY)) {
            send(exchange, 503, "text/plain; charset=UTF-8", "down");
            return;
        }
        switch (exchange.getRequestURI().getPath()) {
            case "/shopapp/url_setting.xml":
                String port = String.valueOf(exchange.getLocalAddress().getPort());
                send(exchange, 200, "text/xml; charset=UTF-8", text("url_setting.xml").replace("{port}", port));
                break;
            case "/shopapp/menu.json":
                send(exchange, 200, "application/json; charset=UTF-8", text("menu.json"));
                break;
            case "/shopapp/_img/icon_loader.gif":
                send(exchange, 200, "image/gif", Files.readAllBytes(DATA.resolve("icon_loader.gif")));
                break;
            case "/~bookshop/":
                suggest(exchange);
                break;
            case "/shopapp/shopapp_noaccess.asp":
                noAccess(exchange);
                break;
            default:
                send(exchange, 404, "text/plain; charset=UTF-8", "not found");
        }
    }

    /** The words that contain the keyword, as result.info.hitnum and result.keywords.keyword[].surface. */
    private static void suggest(HttpExchange exchange) throws IOException {
        String keyword = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("keyword=")) {
                keyword = URLDecoder.decode(pair.substring("keyword=".length()), StandardCharsets.UTF_8);
            }
        }
        if (keyword == null || !query.contains("action=suggestKeyword")) {
            send(exchange, 400, "text/plain; charset=UTF-8", "action=suggestKeyword&keyword= expected");
            return;
        }
        final String word = keyword;
        List<String> hits = Files.readAllLines(DATA.resolve("suggest_words.txt"), StandardCharsets.UTF_8).stream()
                .filter(w -> !w.isEmpty() && w.contains(word))
                .map(w -> "{\"surface\":\"" + w.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .collect(Collectors.toList());
        send(exchange, 200, "application/json; charset=UTF-8", "{\"result\":{\"info\":{\"hitnum\":" + hits.size()
                + "},\"keywords\":{\"keyword\":[" + String.join(",", hits) + "]}}}");
    }

    /** The page the app shows for a link outside the shop: it names the URL sent in X-WELVOZA-APP-EXURL. */
    private static void noAccess(HttpExchange exchange) throws IOException {
        String exUrl = exchange.getRequestHeaders().getFirst("X-WELVOZA-APP-EXURL");
        if (exUrl == null || !"shop-app".equals(exchange.getRequestHeaders().getFirst("X-WELVOZA-ACCESSED-SYSTEM"))) {
            send(exchange, 403, "text/plain; charset=UTF-8", "for the shop app only");
            return;
        }
        String shown = exUrl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        send(exchange, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"></head><body>"
                + "<p>ショップの外のページです。ブラウザで開いてください。</p><p>" + shown + "</p></body></html>");
    }

    private static String text(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
