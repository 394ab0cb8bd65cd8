/*
 * Stand-in for the webank HTTP client (not served): a request and the callback that takes its
 * answer, as JSON read into the response class, on the main thread.
 */
package com.webank.mbank.wehttp;

import java.io.IOException;
import java.util.Map;

public abstract class WeReq {
    public abstract WeReq param(Map<String, String> params);

    public interface WeCallback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T response);

        void onFailed(WeReq req, int id, int code, String msg, IOException e);

        void onFinish();
    }
}
