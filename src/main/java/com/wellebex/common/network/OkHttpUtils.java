/*
 * Sends form posts through one shared OkHttpClient, so every call reuses its connection pool and
 * threads.
 */
package com.wellebex.common.network;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts the params as a form; the answer goes to callback on okhttp's thread. */
    public static void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field instead of being handed to the form builder.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        // enqueue returns at once. Both failures and answers arrive only through callback.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }
}
