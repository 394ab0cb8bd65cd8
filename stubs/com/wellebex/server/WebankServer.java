/*
 * Stand-in for the webank face-check back end (not reachable here): a small HTTP server on this
 * machine for the app id and secret a run gives it. It answers the access token, the api ticket
 * and the faceId requests from their own fields, and refuses a wrong or missing field with a code
 * other than "0" and a message. WeOkHttp is pointed at it by the system property webank.server.
 */
package com.wellebex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebankServer {
    private final HttpServer server;
    private final String appId;
    private final String secret;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    private final List<String> answered = Collections.synchronizedList(new ArrayList<>());

    public WebankServer(int port, String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/oauth2/access_token", exchange -> answer(exchange, accessToken(query(exchange))));
        server.createContext("/api/oauth2/api_ticket", exchange -> answer(exchange, apiTicket(query(exchange))));
        server.createContext("/api/server/getfaceid", exchange -> answer(exchange,
                faceId(new Gson().fromJson(LocalHttp.body(exchange), JsonObject.class))));
        server.start();
    }

    /** "path code" of each answer given, in order. */
    public List<String> answered() {
        return new ArrayList<>(answered);
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject accessToken(Map<String, String> q) {
        if (!appId.equals(q.get("app_id")) || !secret.equals(q.get("secret"))) {
            return refusal("15", "app_id或secret错误");
        }
        if (!"client_credential".equals(q.get("grant_type")) || LocalHttp.isBlank(q.get("version"))) {
            return refusal("14", "grant_type或version错误");
        }
        JsonObject ok = success();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        ok.addProperty("access_token", token);
        ok.addProperty("expire_in", 7200);
        return ok;
    }

    private JsonObject apiTicket(Map<String, String> q) {
        // Tokens here never expire and every issued one stays valid, though the access token
        // answer gives expire_in 7200.
        if (!appId.equals(q.get("app_id")) || !tokens.contains(q.get("access_token"))) {
            return refusal("400101", "access_token无效");
        }
        if (!"NONCE".equals(q.get("type")) || LocalHttp.isBlank(q.get("user_id")) || LocalHttp.isBlank(q.get("version"))) {
            return refusal("400102", "type、user_id或version错误");
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("value", UUID.randomUUID().toString().replace("-", ""));
        ticket.addProperty("expire_in", 120);
        JsonObject ok = success();
        ok.add("tickets", new Gson().toJsonTree(Collections.singletonList(ticket)));
        return ok;
    }

    private JsonObject faceId(JsonObject body) {
        if (body == null || !appId.equals(field(body, "webankAppId"))) {
            return refusal("66660004", "webankAppId错误");
        }
        for (String name : new String[]{"orderNo", "userId", "version", "name", "idNo"}) {
            if (LocalHttp.isBlank(field(body, name))) {
                return refusal("66660002", name + "不能为空");
            }
        }
        String sign = field(body, "sign");
        // Checks only that sign is 40 upper-case hex digits, not that it matches the other fields,
        // so any well-formed value passes, unlike the webank server, which checks the signature
        // itself.
        if (sign == null || !sign.matches("[0-9A-F]{40}")) {
            return refusal("66660005", "签名错误");
        }
        JsonObject result = new JsonObject();
        result.addProperty("faceId", UUID.randomUUID().toString().replace("-", ""));
        JsonObject ok = success();
        ok.add("result", result);
        return ok;
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static JsonObject success() {
        JsonObject ok = new JsonObject();
        ok.addProperty("code", "0");
        ok.addProperty("msg", "请求成功");
        return ok;
    }

    private static JsonObject refusal(String code, String msg) {
        JsonObject refused = new JsonObject();
        refused.addProperty("code", code);
        refused.addProperty("msg", msg);
        return refused;
    }


    private static Map<String, String> query(HttpExchange exchange) {
        return LocalHttp.fields(exchange.getRequestURI().getRawQuery());
    }

    private void answer(HttpExchange exchange, JsonObject body) throws IOException {
        answered.add(exchange.getRequestURI().getPath() + " " + body.get("code").getAsString());
        LocalHttp.answer(exchange, 200, body.toString());
    }
}
