/*
 * Handles the face-ID response, the third network step after the token and the ticket. It keeps
 * the mode, order number and signature that TencentCloudUtils.getFaceId used for the request. When
 * it gets a non-empty face ID, it passes all of them to openCloudFaceService, so the SDK session
 * opens with the same order and signature. Every failure (HTTP, a code other than "0", a missing
 * result or an empty face ID) closes the progress dialog with finishFace and sends error flag "2"
 * to JavaScript.
 */
package com.wellebex.tencentclouad.util;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.wellebex.tencentclouad.activity.GetFaceId;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp.WeReq;

import java.io.IOException;

//获取faceID 回调
class FaceIdCallback implements WeReq.WeCallback<GetFaceId.GetFaceIdResponse> {
    private static final String TAG = "tag";
    private static final String error_flag = "2";
    final TencentCloudUtils utils;
    /**
     * getFaceId sets these once and this class only reads them; they must match what was sent so
     * the SDK input lines up with the face-ID request.
     */
    final FaceVerifyStatus.Mode modeType;
    final String orderNo;
    final String sign;

    FaceIdCallback(TencentCloudUtils utils, FaceVerifyStatus.Mode modeType, String orderNo, String sign) {
        this.utils = utils;
        this.modeType = modeType;
        this.orderNo = orderNo;
        this.sign = sign;
    }

    @Override
    public void onSuccess(WeReq wr, GetFaceId.GetFaceIdResponse getFaceIdResponse) {
        if (getFaceIdResponse != null) {
            String jsonString = utils.gson.toJson(getFaceIdResponse);
            String code = getFaceIdResponse.code;
            // Success needs code "0", then a non-null result, then a face ID that is neither null
            // nor empty; each level has its own failure branch.
            if (code.equals("0")) {
                // The result field is cast to GetFaceId.Result, so it must hold that type.
                GetFaceId.Result data = (GetFaceId.Result) getFaceIdResponse.result;
                if (data != null) {
                    String faceId = data.faceId;
                    if (!TextUtils.isEmpty(faceId)) {
                        Log.d(TAG, "faceId请求成功:" + faceId);
                        utils.openCloudFaceService(modeType, utils.appId, orderNo, sign, faceId);//拿faceid 进入 sdk 开始流程
                    } else {
                        utils.finishFace();
                        Log.e(TAG, "faceId为空" );
                        TencentCloudJSAPI.getInstance().callJSFunc(error_flag, getFaceIdResponse.msg, jsonString);
                    }

                } else {
                    utils.finishFace();

                    TencentCloudJSAPI.getInstance().callJSFunc(error_flag, getFaceIdResponse.msg, jsonString);
                    Log.e(TAG, "faceId请求失败:getFaceIdResponse result is null.");
                }
            } else {
                utils.finishFace();
                Log.e(TAG, "faceId请求失败:code=" + code + "msg=" + getFaceIdResponse.msg);
                TencentCloudJSAPI.getInstance().callJSFunc(error_flag, getFaceIdResponse.msg, jsonString);
            }
        } else {
            utils.finishFace();
            Log.e(TAG, "faceId请求失败:getFaceIdResponse is null.");
            // With no response there is no JSON, so "0" is passed as the third argument.
            TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "faceId请求response为空", "0");
        }
    }

    @Override
    public void onStart(WeReq wr) {

    }

    @Override
    public void onFailed(WeReq wr, int id, int code, String msg, IOException e) {
        utils.finishFace();
        Log.d(TAG, "faceId请求失败:code=" + code + ",message=" + msg);
        TencentCloudJSAPI.getInstance().callJSFunc(error_flag, msg, code + "");


    }

    @Override
    public void onFinish() {

    }
}
