/*
 * Holds the request and answer shapes for fetching a face id. requestExec posts the request
 * through a WeOkHttp client the caller supplies, which decodes the answer into GetFaceIdResponse
 * for the callback. toJson uses Gson, which names JSON keys after the fields and leaves null
 * fields out, so renaming a field changes what is sent.
 */
package com.wellebex.tencentclouad.activity;

import com.google.gson.Gson;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;

import java.io.Serializable;

public class GetFaceId {

    public static class GetFaceIdParam implements Serializable {
        public String orderNo;
        public String webankAppId;
        public String version;
        public String userId;
        public String sign;
        public String name;
        public String idNo;

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    public static class Result implements Serializable {
        public String faceId;
    }

    public static class GetFaceIdResponse implements Serializable {
        public String code;
        public String msg;
        public Result result;
    }

    public static void requestExec(WeOkHttp http, String url, GetFaceIdParam param, WeReq.WeCallback<GetFaceIdResponse> weCallback) {
        http.post(url)
                .bodyJson(param)
                .execute(GetFaceIdResponse.class, weCallback);
    }
}
