/*
 * Handles the access-token response, the first network step of the face-verification flow that
 * TencentCloudUtils.enterFaceRecord starts. When the response code is "0", it stores the token on
 * the shared TencentCloudUtils and calls getTicket, which continues the chain. Every other outcome
 * closes the progress dialog through finishFace and sends error flag "2" to the JavaScript side
 * through TencentCloudJSAPI.callJSFunc.
 */
package com.wellebex.tencentclouad.util;

import android.util.Log;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.wellebex.tencentclouad.activity.GetAccessToken;
import com.webank.mbank.wehttp.WeReq;

import java.io.IOException;

class AccessTokenCallback implements WeReq.WeCallback<GetAccessToken.GetAccessTokenResponse> {
    private static final String TAG = "tag";
    private static final String error_flag = "2";
    final TencentCloudUtils utils;

    AccessTokenCallback(TencentCloudUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onSuccess(WeReq wr, GetAccessToken.GetAccessTokenResponse getAccessTokenResponse) {
        if (getAccessTokenResponse != null) {
            // The response code is held in orderNo; only the exact string "0" counts as success,
            // and a null code goes to the failure branch.
            String orderNo = getAccessTokenResponse.code;
            String jsonString = utils.gson.toJson(getAccessTokenResponse);
            if (orderNo != null && orderNo.equals("0")) {
                utils.accessToken = getAccessTokenResponse.access_token;
                Log.i(TAG, "getAccessToken请求成功");



                // getTicket is given the stored field, so the assignment above must come first.
                utils.getTicket(utils.accessToken);
            } else {
                utils.finishFace();
                TencentCloudJSAPI.getInstance().callJSFunc(error_flag, getAccessTokenResponse.msg, jsonString);
                Log.i(TAG, "getAccessToken请求失败:code=" + orderNo + "msg=" + getAccessTokenResponse.msg);
            }
        } else {
            utils.finishFace();
            // A null response has no JSON to send, so "0" is passed as the third argument.
            TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "AccessToken请求response为空", "0");
        }
    }

    @Override
    public void onStart(WeReq wr) {

    }

    @Override
    public void onFailed(WeReq wr, int id, int code, String msg, IOException e) {
        //关闭进度条
        utils.finishFace();
        Log.d(TAG, "AccessToken获取失败:code=" + code + ",message=" + msg);

        // The numeric code is sent as a string, e.g. code 500 becomes "500".
        TencentCloudJSAPI.getInstance().callJSFunc(error_flag, msg, code + "");

    }

    @Override
    public void onFinish() {

    }
}
