// Stands in for the report, cloak and ip-info servers: one HTTP server on 127.0.0.1 for the start and the tests.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoopbackServers {

    /** A request as it arrived: its path (with any query) and its body. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    /** Every POST to the report server, in order of arrival. */
    public static final List<Received> reports = new CopyOnWriteArrayList<>();
    /** Every request to the cloak server. */
    public static final List<Received> cloakRequests = new CopyOnWriteArrayList<>();
    /** The status the report server answers with. */
    public static volatile int reportStatus;
    /** The cloak server's rule: a request whose caller address or any query value is listed here is no ordinary user. */
    public static final Set<String> cloakBlocked = ConcurrentHashMap.newKeySet();
    /** The ip-info server's country per caller address; an address not listed gets no country. */
    public static final Map<String, String> countries = new ConcurrentHashMap<>();

    private static HttpServer server;

    private LoopbackServers() {
    }

    /** Clears the records, restores the settings (status 200, nothing blocked, 127.0.0.1 in "US") and listens if not yet. */
    public static synchronized void start() throws IOException {
        reports.clear();
        cloakRequests.clear();
        reportStatus = 200;
        cloakBlocked.clear();
        countries.clear();
        countries.put("127.0.0.1", "US");
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/report", LoopbackServers::report);
        server.createContext("/cloak", LoopbackServers::cloak);
        server.createContext("/json", LoopbackServers::ipInfo);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Takes POSTs at this path and any below it. */
    public static String reportUrl() {
        return baseUrl() + "/report";
    }

    /** Answers "true" (an ordinary user) or "false" per cloakBlocked; parameters go in the query. */
    public static String cloakUrl() {
        return baseUrl() + "/cloak";
    }

    /** Answers {"ip": the caller's address, "country": its entry in countries}. */
    public static String ipInfoUrl() {
        return baseUrl() + "/json";
    }

    private static void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        reports.add(new Received(exchange.getRequestURI().toString(), body(exchange)));
        answer(exchange, reportStatus, "");
    }

    private static void cloak(HttpExchange exchange) throws IOException {
        cloakRequests.add(new Received(exchange.getRequestURI().toString(), body(exchange)));
        boolean user = !cloakBlocked.contains(caller(exchange));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String value = pair.substring(pair.indexOf('=') + 1);
                user &= !cloakBlocked.contains(URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        answer(exchange, 200, String.valueOf(user));
    }

    private static void ipInfo(HttpExchange exchange) throws IOException {
        String ip = caller(exchange);
        String country = countries.get(ip);
        answer(exchange, 200, "{\"ip\":\"" + ip + "\"" + (country == null ? "" : ",\"country\":\"" + country + "\"") + "}");
    }

    private static String caller(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
