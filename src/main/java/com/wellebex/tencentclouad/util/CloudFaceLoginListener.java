/*
 * Receives the SDK login result after TencentCloudUtils.openCloudFaceService. On success it
 * dismisses the progress dialog and starts the face capture, passing itself to
 * CloudFaceResultListener so the result step can reach the shared TencentCloudUtils. On failure it
 * closes the dialog and sends error flag "2" with the error's description and JSON.
 */
package com.wellebex.tencentclouad.util;

import android.util.Log;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

class CloudFaceLoginListener implements WbCloudFaceVeirfyLoginListner {
    private static final String TAG = "tag";
    private static final String error_flag = "2";
    final TencentCloudUtils utils;

    CloudFaceLoginListener(TencentCloudUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onLoginSuccess() {

        Log.i(TAG, "onLoginSuccess");
        // The dialog is dismissed directly rather than through finishFace, before the capture
        // screen opens.
        utils.progressDlg.dismiss();
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(utils.context, new CloudFaceResultListener(this));//进入刷脸阶段
    }

    @Override
    public void onLoginFailed(WbFaceError error) {
        Log.i(TAG, "onLoginFailed!");
        utils.finishFace();//关闭加载框
        if (error != null) {
            Log.d(TAG, "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
            String jsonString = utils.gson.toJson(error);

            // Both branches send the same flag, description and JSON, so the domain check does not
            // change what JavaScript receives.
            if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                //参数错误
                TencentCloudJSAPI.getInstance().callJSFunc(error_flag, error.getDesc(), jsonString);

            } else {
                //SDK内部登录错误
                TencentCloudJSAPI.getInstance().callJSFunc(error_flag, error.getDesc(), jsonString);
            }

        } else {
            TencentCloudJSAPI.getInstance().callJSFunc(error_flag, "sdk返回error为空", "0");
            Log.e(TAG, "sdk返回error为空！" );
        }
    }
}
