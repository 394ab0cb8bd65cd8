/*
 * Stand-in for the trading back end's un-push service (not reachable here): a small HTTP server on
 * this machine, at the port of the setting server_address. It takes the form of unPushMsg.json,
 * keeps the fields it received, and refuses a request without mobile_tel or password.
 */
package com.wellebex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UnPushMsgServer {
    private final HttpServer server;
    private final LinkedBlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();

    public UnPushMsgServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/unPushMsg.json", exchange -> {
            Map<String, String> form = LocalHttp.fields(LocalHttp.body(exchange));
            received.add(form);
            boolean complete = !LocalHttp.isBlank(form.get("mobile_tel")) && !LocalHttp.isBlank(form.get("password"));
            LocalHttp.answer(exchange, complete ? 200 : 400, complete ? "{\"error_no\":\"0\",\"error_info\":\"\"}"
                    : "{\"error_no\":\"-1\",\"error_info\":\"mobile_tel and password are required\"}");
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

}
