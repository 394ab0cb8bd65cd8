/*
 * Fetches tickets with a GET request built from the given URL and query map; the reply is
 * deserialized into GetTicketResponse, whose tickets list holds each value with its lifetime, and
 * passed to the callback. Field names must match the reply's keys for those fields to be filled.
 */
package com.wellebex.tencentclouad.activity;

import com.webank.mbank.wehttp.SimpleReq;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetTicket {

    public static class Tickets implements Serializable {
        public String value;
        public Integer expire_in;
        public String expire_time;
    }

    public static class GetTicketResponse implements Serializable {
        public String code;
        public String msg;
        public List<Tickets> tickets;
        public String transactionTime;
    }

    public static void requestExec(WeOkHttp http, String url, Map<String, String> data, WeReq.WeCallback<GetTicketResponse> weCallback) {
        ((SimpleReq) http.get(url)
                .param(data))
                .execute(GetTicketResponse.class, weCallback);
    }
}
