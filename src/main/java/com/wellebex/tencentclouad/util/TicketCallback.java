/*
 * Handles the ticket response, the second network step. When the code is "0", it signs appId,
 * userId, version and nonce from the shared TencentCloudUtils with the first ticket, stores the
 * signature in utils.sign and requests a face ID in ACT mode. Any failure closes the progress
 * dialog through finishFace and sends error flag "2" to JavaScript.
 */
package com.wellebex.tencentclouad.util;

import android.util.Log;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.wellebex.tencentclouad.activity.GetTicket;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp.WeReq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TicketCallback implements WeReq.WeCallback<GetTicket.GetTicketResponse> {
    private static final String TAG = "tag";
    private static final String error_flag = "2";
    final TencentCloudUtils utils;

    TicketCallback(TencentCloudUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onSuccess(WeReq wr, GetTicket.GetTicketResponse getTicketResponse) {
        if (getTicketResponse != null) {
            String jsonString = utils.gson.toJson(getTicketResponse);

            String orderNo = getTicketResponse.code;
            // The response code is held in orderNo and must be non-null here, because equals is
            // called on it.
            if (orderNo.equals("0")) {
                // A success response must carry at least one ticket; only the first one is used.
                GetTicket.Tickets bean = getTicketResponse.tickets.get(0);
                String ticket = bean.value;// 只拿第0个ticket进行签名
                // The local named accessToken holds the ticket value, and sign mixes that ticket
                // into the sorted values.
                String accessToken = ticket;

                Log.e(TAG, "Ticket请求成功");

                List<String> signParams = new ArrayList<>();
                signParams.add(utils.appId);
                signParams.add(utils.userId);
                signParams.add(utils.version);
                // This is the nonce that initData made for this run and that later goes to the
                // SDK, so it must not change between signing and openCloudFaceService.
                signParams.add(utils.nonce);

                utils.sign = TencentCloudUtils.sign(signParams, accessToken);

                utils.getFaceId(FaceVerifyStatus.Mode.ACT, utils.sign);
            } else {
                utils.finishFace();

                TencentCloudJSAPI.getInstance().callJSFunc(error_flag, getTicketResponse.msg, jsonString);
                Log.e(TAG, "Ticket请求失败:code=" + orderNo + "msg=" + getTicketResponse.msg);
            }
        } else {
            utils.finishFace();
            TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "Ticket请求response为空", "0");
            Log.e(TAG, "Ticket请求失败");
        }
    }

    @Override
    public void onStart(WeReq wr) {

    }

    @Override
    public void onFailed(WeReq wr, int id, int code, String msg, IOException e) {
        //关闭进度条
        utils.finishFace();

        TencentCloudJSAPI.getInstance().callJSFunc(error_flag, msg, code + "");

        Log.d(TAG, "Ticket获取失败:code=" + code + ",message=" + msg);
    }

    @Override
    public void onFinish() {

    }
}
