/*
 * Turns the final face-verification result into one call to the JavaScript side. Success sends
 * flag "1", an ordinary failure sends "0", and code 41000 or a missing result or error sends "2".
 * The user image string is blanked before the shared Gson serializes the result, so the JSON
 * carries only an empty image string. The listener reaches TencentCloudUtils only through the
 * login listener that created it.
 */
package com.wellebex.tencentclouad.util;

import android.util.Log;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;

class CloudFaceResultListener implements WbCloudFaceVeirfyResultListener {
    private static final String TAG = "tag";
    private static final String success_flag = "1";
    private static final String fail_flag = "0";
    private static final String error_flag = "2";
    /**
     * Gives access to the shared TencentCloudUtils through outer.utils, for Gson and finishFace.
     */
    final CloudFaceLoginListener outer;
    CloudFaceResultListener(CloudFaceLoginListener outer){
        this.outer = outer;
    }

    @Override
    public void onFinish(WbFaceVerifyResult result) {

        if (result != null) {
            if (result.isSuccess()) {
                Log.d(TAG, "刷脸成功! liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                // Cleared before toJson, so the serialized result holds an empty string in place
                // of the user image.
                result.setUserImageString("");
                String jsonString = outer.utils.gson.toJson(result);
                TencentCloudJSAPI.getInstance().callJSFunc(success_flag, "刷脸成功", jsonString);
            } else {
                WbFaceError error = result.getError();
                result.setUserImageString("");
                String jsonString = outer.utils.gson.toJson(result);

                if (error != null) {
                    // Code "41000" is sent with error flag "2"; every other code is sent with fail
                    // flag "0".
                    if (error.getCode().equals("41000")) {
                        TencentCloudJSAPI.getInstance().callJSFunc(error_flag, error.getDesc(), jsonString);
                    } else {
                        TencentCloudJSAPI.getInstance().callJSFunc(fail_flag, error.getDesc(), jsonString);
                    }
                    Log.d(TAG, "刷脸失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // For comparison-server failures, the live rate and similarity are logged a
                    // second time.
                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {//对比失败
                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                    }
                } else {
                    outer.utils.finishFace();
                    TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "sdk返回error为空！", "0");
                    Log.e(TAG, "sdk返回error为空！" );
                }
            }
        } else {
            outer.utils.finishFace();
            TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "sdk返回结果为空！", "0");
            Log.e(TAG, "sdk返回结果为空！" );
        }

    }
}
