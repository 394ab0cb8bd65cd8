/*
 * Reports the witness result by broadcasting an intent from the application context. Any receiver
 * registered for that action gets the code, the info and the result type as text.
 */
package com.wellebex.cloudroom.JSAPI;

import android.content.Intent;

import org.syvarel.hybridx.HybridApplication;

/** Tells the caller how the video witness ended, as the broadcast "videoBroadcastReceiver". */
public class CloudRoomJSAPI {
    private static final CloudRoomJSAPI instance = new CloudRoomJSAPI();

    public static CloudRoomJSAPI getInstance() {
        return instance;
    }

    public void callJSFunc(String code, String info, int resultType) {
        Intent intent = new Intent("videoBroadcastReceiver");
        intent.putExtra("code", code);
        intent.putExtra("info", info);
        // The result extra carries the same text as info.
        intent.putExtra("result", info);
        // Sent as text, so 2 becomes "2", matching BaiduJSAPI, which sends "1".
        intent.putExtra("resultType", String.valueOf(resultType));
        HybridApplication.getAppContext().sendBroadcast(intent);
    }
}
