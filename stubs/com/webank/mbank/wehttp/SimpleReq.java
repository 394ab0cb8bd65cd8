/*
 * Stand-in for the webank HTTP client (not served): one GET or POST, sent by okhttp; a POST
 * carries its body object as JSON (gson). The answer is read into the response class with gson.
 */
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SimpleReq extends WeReq {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final WeOkHttp http;
    private final String method;
    private final HttpUrl.Builder url;
    private Object body;

    SimpleReq(WeOkHttp http, String method, String url) {
        this.http = http;
        this.method = method;
        this.url = HttpUrl.get(url).newBuilder();
    }

    @Override
    public SimpleReq param(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return this;
    }

    public SimpleReq bodyJson(Object body) {
        this.body = body;
        return this;
    }

    public <T> void execute(final Class<T> type, final WeCallback<T> callback) {
        Request.Builder request = new Request.Builder().url(url.build());
        if ("POST".equals(method)) {
            request.post(RequestBody.create(http.gson.toJson(body), MediaType.get("application/json; charset=utf-8")));
        }
        callback.onStart(this);
        http.client().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    callback.onFailed(SimpleReq.this, 0, -1, e.getMessage(), e);
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                int code = response.code();
                response.close();
                http.log(method + " " + call.request().url().encodedPath() + " -> " + code + " " + text);
                main.post(() -> {
                    if (code / 100 == 2) {
                        callback.onSuccess(SimpleReq.this, http.gson.fromJson(text, type));
                    } else {
                        callback.onFailed(SimpleReq.this, 0, code, text, null);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
