package com.wellebex.stockwinner.lzqh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.stockwinner.lzqh.lzrUtil.GsonUtil;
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

    private String wxPrepayId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, app_id);
        api.registerApp(app_id);
        api.handleIntent(getIntent(), this);

        String data = getIntent().getStringExtra("params");
        if (data == null) {
            return;
        }
        JSONObject mObj;
        try {
            mObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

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
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        Map<String, String> map = new HashMap<>();
        map.put("prepayid", wxPrepayId);

        // 5: pay response type
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
                Intent intent1 = new Intent("SET_STATUS_SUCCESS");
                intent1.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            } else if(resp.errCode == -1){
                Toast.makeText(this, "支付错误" + resp.errCode, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
                Intent intent2 = new Intent("SET_STATUS_ERROR");
                intent2.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            }else if(resp.errCode == -2){
                Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
                Toast.makeText(this, "用户取消" + resp.errCode, Toast.LENGTH_SHORT).show();
                Intent intent3 = new Intent("SET_STATUS_CANCEL");
                intent3.putExtra("data", GsonUtil.toJson(map));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
            }
            finish();
        }
    }
}
