/*
 * Stand-in for the baidu face server (not reachable here): a small HTTP server on this machine,
 * at the port of the setting baidu_server, for the API and secret keys a run gives it. It issues
 * tokens for those keys, and checks a face against an identity for a valid token, answering with
 * the score the run sets. It keeps the last check it was asked for.
 */
package com.wellebex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;

public class BaiduFaceServer {
    private final HttpServer server;
    private final String apiKey;
    private final String secretKey;
    private volatile String token;
    private volatile double score;
    private volatile JsonObject lastVerify;

    public BaiduFaceServer(int port, String apiKey, String secretKey) throws IOException {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/2.0/token", exchange -> {
            Map<String, String> q = LocalHttp.fields(exchange.getRequestURI().getRawQuery());
            if (!"client_credentials".equals(q.get("grant_type")) || !apiKey.equals(q.get("client_id"))
                    || !secretKey.equals(q.get("client_secret"))) {
                LocalHttp.answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id or secret\"}");
                return;
            }
            token = UUID.randomUUID().toString();
            LocalHttp.answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
        });
        server.createContext("/rest/2.0/face/v3/person/verify", exchange -> {
            String given = LocalHttp.fields(exchange.getRequestURI().getRawQuery()).get("access_token");
            JsonObject body = new Gson().fromJson(LocalHttp.body(exchange), JsonObject.class);
            lastVerify = body;
            if (token == null || !token.equals(given)) {
                LocalHttp.answer(exchange, 200, "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}");
            } else if (body == null || !body.has("image") || !body.has("id_card_number") || !body.has("name")) {
                LocalHttp.answer(exchange, 200, "{\"error_code\":222002,\"error_msg\":\"image, name and id_card_number are required\"}");
            } else {
                // The score is the one last given to setScore (0 until then), whatever the image,
                // name and id number, unlike Baidu, which compares the face.
                LocalHttp.answer(exchange, 200, "{\"error_code\":0,\"error_msg\":\"SUCCESS\",\"result\":{\"score\":" + score + "}}");
            }
        });
        server.start();
    }

    /** The similarity the next checks answer with. */
    public void setScore(double score) {
        this.score = score;
    }

    /** The body of the last check asked for (image, image_type, id_card_number, name), or null. */
    public JsonObject lastVerify() {
        return lastVerify;
    }

    public void stop() {
        server.stop(0);
    }
}
