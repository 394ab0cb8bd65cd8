/*
 * Stand-in for the webank HTTP client (not served), handing on to okhttp and gson. The system
 * property webank.server, when set, points the webank host (https://idasc.webank.com) at another
 * server, such as the local stand-in of it; the app keeps its URLs.
 */
package com.webank.mbank.wehttp;

import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class WeOkHttp {
    private static final String WEBANK_HOST = "https://idasc.webank.com";

    final Gson gson = new Gson();
    private final Config config = new Config();
    private OkHttpClient client;

    public Config config() {
        return config;
    }

    public SimpleReq get(String url) {
        return new SimpleReq(this, "GET", resolve(url));
    }

    public SimpleReq post(String url) {
        return new SimpleReq(this, "POST", resolve(url));
    }

    private static String resolve(String url) {
        String server = System.getProperty("webank.server");
        if (server != null && url.startsWith(WEBANK_HOST)) {
            return HttpUrl.get(server).resolve(url.substring(WEBANK_HOST.length())).toString();
        }
        return url;
    }

    OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.connect, TimeUnit.SECONDS)
                    .readTimeout(config.read, TimeUnit.SECONDS)
                    .writeTimeout(config.write, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Logs the path and the answer at level BODY; query strings (they carry secrets) are left out. */
    void log(String line) {
        if (config.level == WeLog.Level.BODY) {
            Log.d("WeOkHttp", line);
        }
    }

    public static class Config {
        private long connect = 10;
        private long read = 10;
        private long write = 10;
        private WeLog.Level level = WeLog.Level.NONE;

        public Config timeout(long connect, long read, long write) {
            this.connect = connect;
            this.read = read;
            this.write = write;
            return this;
        }

        public Config log(WeLog.Level level) {
            this.level = level;
            return this;
        }
    }
}
