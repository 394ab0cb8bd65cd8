/*
 * Stand-in for the trading back end's un-push service (not reachable here): a small HTTP server on
 * this machine, at the port of the setting server_address. It takes the form of unPushMsg.json,
 * keeps the fields it received, and refuses a request without mobile_tel or password.
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UnPushMsgServer {
    private final HttpServer server;
    private final LinkedBlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();

    public UnPushMsgServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/unPushMsg.json", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(form);
            boolean complete = !isBlank(form.get("mobile_tel")) && !isBlank(form.get("password"));
            byte[] answer = (complete ? "{\"error_no\":\"0\",\"error_info\":\"\"}"
                    : "{\"error_no\":\"-1\",\"error_info\":\"mobile_tel and password are required\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(complete ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The fields of the next request that arrives, waiting up to the given seconds. */
    public Map<String, String> takeRequest(int seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
