/*
 * Talks to the face server over HTTP with its own OkHttpClient. init must run first to parse the
 * base address. initAccessTokenWithAkSk then fetches a token and stores it, and policeVerify sends
 * that token with a Base64 image read from disk, the name and the identity number. Each call
 * blocks on a fresh thread and posts its outcome through a main-looper Handler, so listeners
 * always run on the UI thread, never on the worker.
 */
package com.wellebex.obmbaidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.obmbaidu.exception.FaceException;
import com.wellebex.obmbaidu.model.AccessToken;
import com.wellebex.obmbaidu.model.LivenessVsIdcardResult;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The baidu face server (setting baidu_server): an access token from the API and secret keys,
 * and the check of a live face against an identity. Calls run on a worker thread and answer on
 * the main thread.
 */
public class APIService {
    private static final APIService instance = new APIService();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private HttpUrl server;
    /**
     * Written by the token call's worker thread and read by policeVerify. It stays null until a
     * token answer arrives, so policeVerify must follow a completed token request.
     */
    private String accessToken;

    public static APIService getInstance() {
        return instance;
    }

    public void init(Context context) {
        // HttpUrl.get throws for a malformed address, so a bad baidu_server fails here rather than
        // in a later call.
        server = HttpUrl.get(HsConfiguration.getInstance().getParamConfig().getConfig("baidu_server"));
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, final String ak, final String sk) {
        // resolve works like a relative link. A base path /api/ gives /api/oauth/2.0/token, while
        // /api without the trailing slash gives /oauth/2.0/token.
        final HttpUrl url = server.resolve("oauth/2.0/token").newBuilder()
                .addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_id", ak)
                .addQueryParameter("client_secret", sk).build();
        new Thread(() -> {
            // The inputs travel as query parameters, so the POST body is empty. try-with-resources
            // closes the response.
            try (Response response = client.newCall(new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build()).execute()) {
                AccessToken token = new AccessToken(response.body().string());
                // Stored even when the server refused, in which case it is empty text.
                accessToken = token.getAccessToken();
                main.post(() -> listener.onResult(token));
            } catch (Exception e) {
                // Network and parsing failures become code -1 with the exception's message.
                // String.valueOf turns a null message into "null".
                main.post(() -> listener.onError(new FaceException(-1, String.valueOf(e.getMessage()))));
            }
        }).start();
    }

    public void policeVerify(final String name, final String idNumber, final String imagePath,
                             final OnResultListener<LivenessVsIdcardResult> listener) {
        final HttpUrl url = server.resolve("rest/2.0/face/v3/person/verify").newBuilder()
                .addQueryParameter("access_token", accessToken).build();
        new Thread(() -> {
            try {
                // The whole image file is read and encoded in memory. A missing file throws, and
                // the listener gets that as code -1.
                JSONObject body = new JSONObject()
                        .put("image", Base64.encodeToString(Files.readAllBytes(new File(imagePath).toPath()), Base64.NO_WRAP))
                        .put("image_type", "BASE64")
                        .put("id_card_number", idNumber)
                        .put("name", name);
                String text;
                try (Response response = client.newCall(new Request.Builder().url(url)
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build()).execute()) {
                    text = response.body().string();
                }
                JSONObject answer = new JSONObject(text);
                // A missing error_code reads as -1 and counts as failure, so only an explicit 0
                // passes.
                if (answer.optInt("error_code", -1) != 0) {
                    throw new FaceException(answer.optInt("error_code", -1), answer.optString("error_msg"));
                }
                // getJSONObject and getDouble throw when result or score is absent, and the
                // listener then gets code -1.
                LivenessVsIdcardResult result = new LivenessVsIdcardResult(answer.getJSONObject("result").getDouble("score"));
                main.post(() -> listener.onResult(result));
            } catch (FaceException e) {
                // Server-side errors keep their own code and message.
                main.post(() -> listener.onError(e));
            } catch (Exception e) {
                main.post(() -> listener.onError(new FaceException(-1, String.valueOf(e.getMessage()))));
            }
        }).start();
    }
}
