/*
 * Runs a liveness-capture screen that first fetches an access token through APIService with the
 * key pair held by BaiduJSAPI, and only once the token arrives initializes the face SDK and sets
 * its capture thresholds. When the inherited liveness flow completes successfully, the best frame
 * is decoded from base64, written to a temporary JPEG and sent, together with the name and ID
 * number from the launching intent, to a police-record comparison whose score decides success.
 * Each outcome is reported to the web layer through BaiduJSAPI.callJSFunc, with "1" for success
 * and "2" for failure, and then the activity finishes with RESULT_OK or RESULT_CANCELED. The
 * waitAccesstoken flag is the state that links the token callback to the verification step.
 */
package com.wellebex.obmbaidu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.ocr.ui.camera.PermissionCallback;
import com.wellebex.obmbaidu.JSAPI.BaiduJSAPI;
import com.wellebex.obmbaidu.exception.FaceException;
import com.wellebex.obmbaidu.log.SdkLog;
import com.wellebex.obmbaidu.model.AccessToken;
import com.wellebex.obmbaidu.model.LivenessVsIdcardResult;
import com.wellebex.obmbaidu.utils.FaceCropper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活体检测页面，检测成功后进行公安身份核验。
 */
public class OfflineFaceLivenessActivity extends FaceLivenessActivity {

    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    /**
     * Request code passed with the camera permission request made by permissionCallback.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;


    /**
     * Read from intent extras in onCreate and passed unchanged to policeVerify; both stay null
     * when there is no intent or the extras are absent.
     */
    private String username;
    private String idnumber;

    /**
     * Stays true until a non-empty token arrives; while it is true, policeVerify skips
     * verification.
     */
    boolean waitAccesstoken = true;
    /**
     * Asks for the CAMERA permission under request code 800 and then returns false.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public boolean onRequestPermission() {
            ActivityCompat.requestPermissions(OfflineFaceLivenessActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets itself up before the extras are read and the token request starts.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");
            idnumber = intent.getStringExtra("idnumber");
        }
        // The token request is asynchronous, so the face SDK is initialized and configured only
        // later, from the token callback, not by the time onCreate returns.
        initAccessToken();
    }

    /**
     * 初始化百度人脸在线活体AccessToken。
     */
    private void initAccessToken() {
        // 使用AK、SK在线获取accessToken
        APIService.getInstance().init(getApplicationContext());
        // Success needs a non-null result with a non-empty token string; every other outcome,
        // including onError, reports code "2" and closes the page.
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<com.wellebex.obmbaidu.model.AccessToken>() {
            @Override
            public void onResult(com.wellebex.obmbaidu.model.AccessToken accessToken) {
                if (accessToken != null && !TextUtils.isEmpty(accessToken.getAccessToken())) {
                    SdkLog.d("【baidu 在线活体token获取成功】", "");
                    waitAccesstoken = false;
                    initFaceSDK();
                } else {
                    // A non-null result with an empty token forwards its raw JSON to the web
                    // layer; a null result forwards an empty string instead.
                    if (accessToken != null) {
                        SdkLog.d("【baidu 在线活体token获取失败】", "");
                        BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败",
                                accessToken.getJson());
                    } else {
                        SdkLog.d("【baidu 在线活体token获取失败】", "");
                        BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败",
                                "");
                    }
                    finishError();

                }
            }

            @Override
            public void onError(FaceException error) {
                SdkLog.d("【baidu 在线活体token获取失败】", "");
                BaiduJSAPI.getInstance().callJSFunc("2", "在线活体token获取失败",
                        error.getErrorMessage());
                finishError();
            }
        }, BaiduJSAPI.apiKey, BaiduJSAPI.secretKey);
    }

    /**
     * 初始化SDK。
     */
    final void initFaceSDK() {
        // The manager is initialized with the license ID and file name before setFaceConfig reads
        // the config from it.
        FaceSDKManager.getInstance().initialize(this, BaiduJSAPI.licenseID, BaiduJSAPI.licenseFileName);
        setFaceConfig();
    }


    /**
     * 配置人脸识别参数。
     */
    private void setFaceConfig() {
        // Reads the manager's current config, adjusts it below and writes it back with
        // setFaceConfig at the end.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 模糊度阈值
        config.setBlurnessValue(0.5F);
        // 光照阈值
        config.setBrightnessValue(40.0F);
        // 裁剪人脸大小
        config.setCropFaceValue(400);
        // 人脸pitch,roll,yaw 角度阈值
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 最小检测人脸大小
        config.setMinFaceSize(200);
        // 人脸状态过滤值
        config.setNotFaceValue(0.6F);
        // 人脸遮挡阈值
        config.setOcclusionValue(0.5F);
        // 是否进行质量检测
        config.setCheckFaceQuality(true);
        // 设置采集提示声音
        config.setSound(true);
        // 设置活体动作：张嘴、眨眼
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.Eye);
        config.setLivenessTypeList(livenessList);
        // 活体动作随机顺序
        config.setLivenessRandom(true);
        // Writes the adjusted config back to the manager so the settings above take effect.
        FaceSDKManager.getInstance().setFaceConfig(config);
    }


    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // Success needs both an OK status and the inherited mIsCompletion flag; statuses other
        // than OK and the three timeouts fall through with no report, and the page stays open.
        super.onLivenessCompletion(status, message, base64ImageMap);

        // 根据返回状态，只有为OK才进行结果查询
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            // saveImage must run first because it sets bestImagePath, which policeVerify reads.
            saveImage(base64ImageMap);
            SdkLog.d("【baidu 活体检测成功】", "");
            policeVerify(bestImagePath);
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // The status's string form is appended to the message, so the web layer can tell which
            // timeout occurred.
            BaiduJSAPI.getInstance().callJSFunc("2", "活体检测采集超时" + status,
                    "");
            SdkLog.d("【baidu 活体检测采集超时】", "");
            finishError();
        }
    }

    /**
     * 以失败结果结束页面
     */
    final void finishError() {
        // The caller receives RESULT_CANCELED with no result data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 核实公安库的证件头像和实时采集头像，获取相似度
     */
    private void policeVerify(final String imagePath) {
        // Returns early when no image was saved, which saveImage has already reported, or when the
        // token has not arrived yet, in which case no result is delivered.
        if (TextUtils.isEmpty(imagePath) || waitAccesstoken) {
            return;
        }

        // A path whose file has disappeared ends verification silently, without any report to the
        // web layer.
        if (!(new File(imagePath)).exists()) {
            return;
        }

        // username and idnumber are passed as read from the intent, even if null.
        APIService.getInstance().policeVerify(username, idnumber, imagePath, new
                OnResultListener<LivenessVsIdcardResult>() {
                    @Override
                    public void onResult(LivenessVsIdcardResult livenessVsIdcardResult) {
                        // A score of 80 or more passes. The temp image is deleted in every case.
                        delete(imagePath);
                        // A score of 80.0 passes and 79.9 fails; a null result also fails.
                        if (livenessVsIdcardResult != null && livenessVsIdcardResult
                                .getScore() >= 80) {
                            SdkLog.d("【baidu 核身成功】", "");
                            SdkLog.d("【baidu 公安验证分数】", Double.valueOf(livenessVsIdcardResult.getScore()));
                            BaiduJSAPI.getInstance().callJSFunc("1", "刷脸成功",
                                    livenessVsIdcardResult.getScore() + "");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // With a null result the score string is empty, so the message sent is
                            // just "核身失败".
                            String score = livenessVsIdcardResult != null
                                    ? String.valueOf(livenessVsIdcardResult.getScore()) : "";
                            SdkLog.d("【baidu 核身失败】", "公安验证分数过低:" +
                                    score);
                            BaiduJSAPI.getInstance().callJSFunc("2",
                                    "公安验证分数过低", "核身失败" + score);
                            finishError();

                        }
                    }

                    @Override
                    public void onError(FaceException error) {
                        // The temporary image is also removed on the error path before the failure
                        // is reported.
                        delete(imagePath);
                        BaiduJSAPI.getInstance().callJSFunc("2", "公安身份核实失败",
                                error.getMessage());
                        SdkLog.d("【baidu 公安身份核实失败】", error.getMessage());
                        finishError();

                    }
                });
    }


    /**
     * Does nothing when the file is missing; the boolean returned by File.delete is ignored.
     */
    final void delete(String imagePath) {
        File f = new File(imagePath);
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Set only when saveImage writes the JPEG successfully; otherwise it keeps its earlier value.
     */
    private String bestImagePath;


    private void saveImage(HashMap<String, String> base64ImageMap) {

        // Only the "bestImage0" entry is saved. On IOException the failure is reported and the page
        // closes; bestImagePath stays unset and policeVerify returns early.
        Bitmap faceBitmap = base64ToBitmap(base64ImageMap.get("bestImage0"));

        try {
            // Creates a file in the default temporary directory with the prefix "face" and the
            // suffix ".jpg", then writes the frame to it as JPEG at quality 80.
            File file = File.createTempFile("face", ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            bestImagePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            BaiduJSAPI.getInstance().callJSFunc("2", "公安身份核实失败", e.getMessage());
            finishError();
        }
    }

    /**
     * Finds the first tracked face and crops a square centered on it, sized by the face width and
     * clamped to the bitmap; for example, center (300,250) with offset 100 gives the rect
     * (200,150,400,350), and center_x 50 clamps left to 0, making the rect 150 wide; if the
     * tracker reports no faces, the input bitmap is returned unchanged.
     */
    private Bitmap detect(Bitmap bmp) {

        FaceTracker faceTracker = FaceSDKManager.getInstance().getFaceTracker();
        // Clears earlier tracking so that only faces found in this bitmap are returned.
        faceTracker.clearTrackedFaces();
        // 传入FaceSDK的参数：图片像素数组、图片高度、图片宽度、ARGB像素格式、RECOGNIZE检测类型
        int[] mImg = new int[bmp.getHeight() * bmp.getWidth()];
        // Copies the pixels row by row into a flat ARGB array, with the stride equal to the bitmap
        // width.
        bmp.getPixels(mImg, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int res = faceTracker.prepare_data_for_verify(mImg, bmp.getHeight(), bmp.getWidth(),
                FaceSDK.ImgType.ARGB.ordinal(), FaceTracker.ActionType.RECOGNIZE.ordinal());
        FaceInfo[] faceInfos = faceTracker.get_TrackedFaceInfo();
        Log.i("detect", res + " faces->" + faceInfos);
        if (faceInfos != null) {
            FaceInfo faceInfo = faceInfos[0];
            int offset = Math.round(faceInfo.mWidth / 2);
            int left = faceInfo.mCenter_x - offset;
            int top = faceInfo.mCenter_y - offset;
            int right = faceInfo.mCenter_x + offset;
            left = left < 0 ? 0 : left;
            right = right > bmp.getWidth() ? bmp.getWidth() : right;
            top = top < 0 ? 0 : top;
            int bottom = faceInfo.mCenter_y + offset;
            bottom = bottom > bmp.getHeight() ? bmp.getHeight() : bottom;
            Rect rect = new Rect(left, top, right, bottom);

            // The crop reads from the full pixel array using the source width as its stride, and
            // the result is laid out with rect.width() as its stride.
            int[] bytes = FaceCropper.crop(mImg, bmp.getWidth(), rect);

            Bitmap bitmap = Bitmap.createBitmap(bytes, 0, rect.width(), rect.width(),
                    rect.height(),
                    Bitmap.Config.ARGB_8888);

            // Clears the tracker again so this detection does not carry over into later tracking.
            faceTracker.clearTrackedFaces();
            return bitmap;
        } else {
            return bmp;
        }
    }

    /**
     * Decodes the base64 text with NO_WRAP, then decodes the resulting bytes into a Bitmap.
     */
    private static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
