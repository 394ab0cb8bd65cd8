/*
 * Starts a WeChat payment from the JSON order in the "params" extra and, as the SDK's result
 * target, relays the outcome as a local broadcast. onCreate registers with the SDK, lets it
 * dispatch any result in the launching intent, then sends a PayReq; results for a running instance
 * come through onNewIntent. onResp maps success, error and cancel to SET_STATUS_* broadcasts
 * carrying the remembered prepay id, then finishes.
 */
package com.wellebex.stockwinner.lzqh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.stockwinner.lzqh.lzrUtil.GsonUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private String app_id = "YOUR_WECHAT_APP_ID";
    private String mchid = "YOUR_MERCHANT_ID";

    /**
     * Prepay id this instance sent; every result broadcast reports it, and it stays empty when the
     * instance started without "params".
     */
    private String wxPrepayId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, app_id);
        api.registerApp(app_id);
        // Runs before the params check so an intent carrying only an SDK result still reaches
        // onResp even though the method then returns early.
        api.handleIntent(getIntent(), this);

        String data = getIntent().getStringExtra("params");
        if (data == null) {
            return;
        }
        JSONObject mObj;
        try {
            mObj = new JSONObject(data);
        } catch (JSONException e) {
            // Malformed JSON sends no payment and leaves the activity open.
            e.printStackTrace();
            return;
        }

        // optString gives empty strings for missing keys, so an incomplete order is still sent
        // rather than failing here.
        PayReq req = new PayReq();
        req.appId = mObj.optString("appid");
        req.partnerId = mObj.optString("partnerid");
        req.packageValue = mObj.optString("package");
        req.timeStamp = mObj.optString("timestamp");
        req.prepayId = mObj.optString("prepayid");
        req.nonceStr = mObj.optString("noncestr");
        req.sign = mObj.optString("sign");

        wxPrepayId = mObj.optString("prepayid");
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent rather than the first launch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // This one-entry map becomes the "data" extra of whichever status broadcast is sent.
        Map<String, String> map = new HashMap<>();
        map.put("prepayid", wxPrepayId);

        // Non-pay responses are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
                Intent intent = new Intent("SET_STATUS_SUCCESS");
                intent.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
                Toast.makeText(this, "支付错误" + resp.errCode, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
                Intent intent = new Intent("SET_STATUS_ERROR");
                intent.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                Toast.makeText(this, "用户取消" + resp.errCode, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("SET_STATUS_CANCEL");
                intent.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // Reached for every pay response, so error codes other than the three handled close
            // the activity without any broadcast.
            finish();
        }
    }
}
