/*
 * Bridges a web-page call into Tencent Cloud face liveness verification and reports outcomes by
 * broadcast. A caller first hands over an Activity through registered on the shared instance;
 * initFaceSDK then copies app id, secret, licence, name and ID number into the TencentCloudUtils
 * singleton and starts face recording with that Activity. Errors and results both leave as a
 * global "videoBroadcastReceiver" broadcast whose resultType is "0" for errors and "1" for results
 * from callJSFunc.
 */
package com.wellebex.tencentclouad.JSAPI;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.wellebex.tencentclouad.util.TencentCloudUtils;

import org.json.JSONObject;

public class TencentCloudJSAPI {

    private final static String TAG = "TencentCloud";
    public static TencentCloudJSAPI mInstance;
    /**
     * Set by registered; initFaceSDK and callJSFunc both use it, so registered must run before
     * either.
     */
    public Activity context;


    public static TencentCloudJSAPI getInstance() {
        synchronized (TAG) {
            if (null == mInstance) {
                mInstance = new TencentCloudJSAPI();
            }
        }
        return mInstance;
    }

    public void registered(Activity activity) {
        this.context = activity;
    }


    public void initFaceSDK(JSONObject data) {

        // the parameters carry the secret, so only the app id is logged
        Log.d(TAG, "【initFaceSDK】 腾讯云人脸活体识别：appid=" + data.optString("appid"));
        try {
            String appId = data.optString("appid");
            String secret = data.optString("secret");
            String licence = data.optString("licence");
            String name = data.optString("name");
            String id = data.optString("idNo");


            TencentCloudUtils.getInstance().setSecret(secret);
            TencentCloudUtils.getInstance().setAppid(appId);
            TencentCloudUtils.getInstance().setLicence(licence);
            TencentCloudUtils.getInstance().setName(name);
            TencentCloudUtils.getInstance().setIdNo(id);

            // Runs last so the utilities singleton holds every field before recording starts.
            TencentCloudUtils.getInstance().enterFaceRecord(context);

        } catch (Exception e) {
            e.printStackTrace();
            sendError(e.getMessage());
        }
    }

    private void sendError(String errorMessage) {
        // Errors carry an empty code and result, with the exception message as info.
        sendBroadcastAction("", errorMessage, "", "0");
    }

    private void sendBroadcastAction(String code, String info, String result, String resultType) {
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        intent.putExtra("result", result);
        intent.putExtra("resultType", resultType);

        context.sendBroadcast(intent);
    }

    public void callJSFunc(String code, String info, String result) {
        sendBroadcastAction(code, info, result, "1");
    }
}
