/*
 * Fetches an access token with a GET request whose query parameters come from the given map, and
 * hands the reply, deserialized into GetAccessTokenResponse, to the callback. The response fields
 * are matched to the reply's keys by name, so renaming one would leave it unfilled.
 */
package com.wellebex.tencentclouad.activity;

import com.webank.mbank.wehttp.SimpleReq;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;

import java.io.Serializable;
import java.util.Map;

public class GetAccessToken {

    public static class GetAccessTokenResponse implements Serializable {
        public String code;
        public String msg;
        public String access_token;
        public Integer expire_in;
        public String expire_time;
        public String bizSeqNo;
        public String transactionTime;
        public Boolean success;
    }

    public static void requestExec(WeOkHttp http, String url, Map<String,String> data, WeReq.WeCallback<GetAccessTokenResponse> weCallback){
        ((SimpleReq)http.get(url)
                .param(data))
                .execute(GetAccessTokenResponse.class, weCallback);
    }
}
