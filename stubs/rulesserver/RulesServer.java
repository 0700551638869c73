/*
 * Stand-in for the rules and report server, which cannot be had here: a small HTTP server on a
 * free loopback port that answers GET /rules with the rules text it was given and keeps every
 * report POSTed to /report.
 */
package rulesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RulesServer {
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private volatile String rules;
    private volatile int rulesRequests;

    public RulesServer(String rules) throws IOException {
        this.rules = rules;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rules", exchange -> {
            rulesRequests++;
            answer(exchange, this.rules);
        });
        server.createContext("/report", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                reports.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            answer(exchange, "");
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The address to give the SDK as its server, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getRulesRequests() {
        return rulesRequests;
    }

    public List<String> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }
}
