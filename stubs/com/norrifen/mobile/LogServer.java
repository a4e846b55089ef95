package com.norrifen.mobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the usage/crash log server, which is not ours: a small HTTPS server on 127.0.0.1
 * at the port of res/xml/cyoz.xml, with the key that the build makes in target/logserver.p12
 * (the JVM's javax.net.ssl.keyStore; the tests also trust it as javax.net.ssl.trustStore).
 * It takes the app's form posts at
 * /sims/sims_log/log/{log_ver}/{log_app_kind}/{log_svc_name}/{log_svc_auth}/{log_app_name},
 * keeps each form and answers result 200 with its own host and url as the app's new config.
 * Run it beside the app as the README shows.
 */
public class LogServer {
    public static final int PORT = 18480;
    private static final String PREFIX = "/sims/sims_log/log/";
    private static final String URL = PREFIX + "{log_ver}/{log_app_kind}/{log_svc_name}/{log_svc_auth}/{log_app_name}";

    /** One post: the path it came to and its form. */
    public record Post(String path, Map<String, String> form) {}

    public final BlockingQueue<Post> posts = new LinkedBlockingQueue<>();
    private final HttpsServer server;

    public LogServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Post post = new Post(exchange.getRequestURI().getPath(), form);
        posts.add(post);
        System.out.println("log server <- " + post);

        byte[] answer = ("{\"result\":200,\"info\":{\"host\":\"127.0.0.1:" + PORT + "\",\"url\":\"" + URL + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws Exception {
        new LogServer();
        System.out.println("log server stand-in on 127.0.0.1:" + PORT);
    }
}
