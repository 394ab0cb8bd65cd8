/*
 * Holds the face service credentials, read once from the settings when the class loads, as public
 * static fields that other code can reassign. Results go out on the same broadcast action the
 * video witness uses.
 */
package com.wellebex.obmbaidu.JSAPI;

import android.content.Intent;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

import org.syvarel.hybridx.HybridApplication;

/**
 * Tells the caller how the baidu face check ended, as the broadcast "videoBroadcastReceiver"; the
 * face service's keys and licence come from the app's settings.
 */
public class BaiduJSAPI {
    /**
     * Must stay above the key fields. Static initialisers run in textual order, so moving it below
     * them would make those lookups go through a null reference.
     */
    private static final ParamConfig settings = HsConfiguration.getInstance().getParamConfig();
    public static String apiKey = settings.getConfig("baidu_api_key");
    public static String secretKey = settings.getConfig("baidu_secret_key");
    public static String licenseID = settings.getConfig("baidu_license_id");
    public static String licenseFileName = settings.getConfig("baidu_license_file");

    private static final BaiduJSAPI instance = new BaiduJSAPI();

    public static BaiduJSAPI getInstance() {
        return instance;
    }

    public void callJSFunc(String code, String info, String result) {
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        intent.putExtra("result", result);
        // The result type is fixed at "1" here, unlike CloudRoomJSAPI, which passes its caller's
        // value.
        intent.putExtra("resultType", "1");
        HybridApplication.getAppContext().sendBroadcast(intent);
    }
}
