/*
 * Sends the mobile number, the password, the channel and a terminal description as a form post to
 * the un-push URL. start() hands the work to a new thread running UnPushRequest. That thread reads
 * the owner's fields, encrypts the password first when person_center_need_encryption is "true",
 * and posts through OkHttpUtils. UnPushResponse only logs the outcome, on okhttp's callback
 * thread.
 */
package com.wellebex.business.utils;

import android.util.Log;

import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asks the server to stop pushing messages to a mobile number, with the account's password; the
 * request runs off the main thread (UnPushRequest).
 */
public class UnPushMsgUtils {
    /**
     * These fields are package-private so the nested request can read them. When encryption is on,
     * password is overwritten with its encrypted form.
     */
    String mobileTel;
    String password;

    public UnPushMsgUtils(String mobileTel, String password) {
        this.mobileTel = mobileTel;
        this.password = password;
    }

    /**
     * Returns at once, and the outcome only reaches the log. Because the stored password is
     * replaced by its encrypted text, start() should be called once per object.
     */
    public void start() {
        new Thread(new UnPushRequest(this)).start();
    }

    /**
     * <功能描述> 携带手机号和密码请求服务端接口
     */
    static class UnPushRequest implements Runnable {
        final UnPushMsgUtils owner;

        UnPushRequest(UnPushMsgUtils owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                String mobileTel = this.owner.mobileTel;
                String url = ServerAddr.UN_PUSH_MSG_URL;
                // The setting must be exactly the text "true". A missing key compares unequal, and
                // the password then goes out unencrypted.
                if ("true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("person_center_need_encryption"))) {
                    try {
                        this.owner.password = AES128CBCNoPaddingCrptUtil.encrypt(this.owner.password);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An encryption failure abandons the request, so the plain password is
                        // never sent while encryption is on.
                        return;
                    }
                }
                // Read after the encryption step, so this holds the encrypted text when encryption
                // is on.
                String password = this.owner.password;
                Map<String, String> params = new HashMap<>(5);
                params.put("mobile_tel", mobileTel);
                try {
                    AES128CBCNoPaddingCrptUtil.encrypt(password);
                } catch (Exception e) {
                }
                JSONObject opStation = new JSONObject("{\"terminal_platform\":\"6.1.9.2\",\"terminal_device\":\"Android\"}");
                params.put("password", password);
                params.put("op_station", opStation.toString());
                params.put("channel", Tool.getChannel());
                params.put("op_station", Tool.getOpStation());
                // enqueue returns immediately. The response object keeps the number so its log
                // lines can name it.
                OkHttpUtils.post(url, params, new UnPushResponse(this, mobileTel, password));
            } catch (Exception e) {
                // Any other failure, for example from parsing the JSON text, is printed and the
                // thread ends without sending a request.
                e.printStackTrace();
            }
        }
    }

    /**
     * <功能描述> 服务端对取消推送请求的应答
     */
    static class UnPushResponse implements Callback {
        final UnPushRequest request;
        final String mobileTel;
        final String password;

        UnPushResponse(UnPushRequest request, String mobileTel, String password) {
            this.request = request;
            this.mobileTel = mobileTel;
            this.password = password;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("UnPushMsgUtils", "un-push of " + mobileTel + " failed: " + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body into memory. close() afterwards releases the
            // connection.
            Log.d("UnPushMsgUtils", "un-push of " + mobileTel + " answered " + response.code() + ": " + response.body().string());
            response.close();
        }
    }
}
