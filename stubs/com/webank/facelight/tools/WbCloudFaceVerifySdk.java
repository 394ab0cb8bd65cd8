/*
 * Stand-in for the webank face SDK (not served; its face service and camera cannot be had here).
 * Login checks the input and the licence key: no licence exists here, so every login fails with a
 * licence error. The face check needs the device's camera and the face service; without them it
 * ends in a failed result. Both answer on the main thread.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk instance = new WbCloudFaceVerifySdk();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() {
        return instance;
    }

    /**
     * Never calls onLoginSuccess here, unlike the real SDK with a valid licence: a missing
     * inputData or faceId gives 11000, any other input gives 11002, and keyLicence and the context
     * are never read.
     */
    public void initSdk(Context context, Bundle data, final WbCloudFaceVeirfyLoginListner listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        final WbFaceError error;
        if (input == null || input.faceId == null || input.faceId.isEmpty()) {
            error = new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "inputData or faceId is missing");
        } else {
            error = new WbFaceError("WBFaceErrorDomainParams", "11002", "licence校验失败", "no valid licence is installed on this device");
        }
        main.post(() -> listener.onLoginFailed(error));
    }

    /**
     * Opens no camera or face screen, unlike the real SDK, and always answers with a failed result
     * carrying 41002.
     */
    public void startWbFaceVeirifySdk(Context context, final WbCloudFaceVeirfyResultListener listener) {
        final WbFaceError error = new WbFaceError("WBFaceErrorDomainNativeProcess", "41002", "无法打开相机", "no camera or face service on this device");
        main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, null, null, null, null, error)));
    }

    public static class InputData implements Serializable {
        final String faceId;
        final String orderNo;
        final String appId;
        final String version;
        final String nonce;
        final String userId;
        final String sign;
        final FaceVerifyStatus.Mode mode;
        final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }
}
