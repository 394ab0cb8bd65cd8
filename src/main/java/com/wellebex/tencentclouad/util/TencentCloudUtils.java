/*
 * Runs the face-verification flow as a chain of asynchronous steps that share the fields of one
 * TencentCloudUtils. enterFaceRecord makes a fresh nonce, the progress dialog and the HTTP client,
 * then requests an access token. AccessTokenCallback calls getTicket, TicketCallback signs and
 * calls getFaceId, and FaceIdCallback calls openCloudFaceService, whose login listener starts the
 * capture. The callbacks read and write the package-private fields directly, and appId, secret,
 * name and idNo go into the requests, so set them through the setters before enterFaceRecord. A
 * failure at any step goes through finishFace, which hides the dialog through FinishHandler.
 */
package com.wellebex.tencentclouad.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.wellebex.tencentclouad.activity.GetAccessToken;
import com.wellebex.tencentclouad.activity.GetFaceId;
import com.wellebex.tencentclouad.activity.GetTicket;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeOkHttp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TencentCloudUtils {
    Activity context;
    private static final int CLOSE_PROGRESS = 1;
    private static final String TAG = "tag";
    private static final String error_flag = "2";
    private static TencentCloudUtils mInstance = null;

    /**
     * Creates the shared instance lazily. The lock on the TAG constant only guards creation, and
     * the public constructor still allows separate instances.
     */
    public static TencentCloudUtils getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new TencentCloudUtils();
            }
        }

        return mInstance;
    }

    //联网参数
    String accessToken;
    String sign;
    String userId;
    String nonce;
    private String secret;
    String appId;
    private String keyLicence = "YOUR_KEY_LICENCE";
    String version = "1.0.0";
    //activity跳转信息
    private boolean isShowSuccess;//是否显示拍摄成功界面
    private boolean isShowFail;//是否显示失败界面
    private String color;//界面 客户风格
    private String order = "OBM" + System.currentTimeMillis();//订单号
    private boolean isRecordVideo;//是否上传视频
    private boolean isEnableCloseEyes;//是否开启闭眼活体
    private String compareType;//是否开启单独身份比对 "idCard"
    private String idNo;//身份证号
    private String name;//姓名

    private WeOkHttp myOkHttp;//请求
    Gson gson;
    ProgressDialog progressDlg;//进度条


    public void setLicence(String keyLicence) {
        this.keyLicence = keyLicence;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setAppid(String appID) {
        this.appId = appID;
    }

    public TencentCloudUtils() {
        // userId gets a time-based suffix once per instance, so repeated runs on the singleton
        // reuse it, while initData replaces the nonce on every run.
        userId = "WbFaceVerifyAll" + System.currentTimeMillis();
        nonce = "52014832029547845621032584562012";
        myOkHttp = new WeOkHttp();
        gson = new Gson();
    }

    /**
     * The order matters: context must be set before initProgress builds the dialog, initData must
     * create the nonce used later for signing, and initHttp must configure the client before
     * startRecord sends the first request.
     */
    public void enterFaceRecord(Activity context) {
        this.context = context;
        initData();
        initProgress();
        initHttp();
        startRecord();
    }

    private void initData() {
        nonce = getRandomString(32);//随机字符串：长度32位，用一次，不可复用
        // compareType is always "idCard" after this, so getFaceId always sends name and idNo in a
        // run started by enterFaceRecord.
        compareType = "idCard";
    }

    private void initProgress() {
        // Dismisses any dialog left from an earlier run before the field is replaced.
        hideLoading();
        if (Build.VERSION.SDK_INT >= 14) {
            progressDlg = new ProgressDialog(context);
        } else {
            progressDlg = new ProgressDialog(context);
            progressDlg.setInverseBackgroundForced(true);
        }
        progressDlg.setMessage("加载中..." );
        progressDlg.setIndeterminate(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setCancelable(true);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This call overrides the setCancelable(true) above, so the user cannot cancel the dialog;
        // only hideLoading or onLoginSuccess dismisses it.
        progressDlg.setCancelable(false);
    }

    private void startRecord() {
        progressDlg.show();
        getAccessToken();//拿token
    }


    private void initHttp() {
        // Sets all three timeouts to 20 and turns off request logging on the client that every
        // request shares.
        myOkHttp.config()
                .timeout(20, 20, 20)
                .log(WeLog.Level.NONE);
    }


    private void getAccessToken() {
        String applyUrl = "https://idasc.webank.com/api/oauth2/access_token";
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("secret", secret);
        params.put("grant_type", "client_credential");
        params.put("version", version);
        Log.d(TAG, "appId=" + appId + ",grant_type=client_credential ,version=" + version);
        // The response arrives in AccessTokenCallback, which continues with getTicket.
        GetAccessToken.requestExec(myOkHttp, applyUrl, params, new AccessTokenCallback(this));
    }

    final void getTicket(String accessToken) {
        String applyUrl = "https://idasc.webank.com/api/oauth2/api_ticket";
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("access_token", accessToken);
        params.put("type", "NONCE");
        params.put("user_id", userId);
        params.put("grant_type", "client_credential");//固定传递这个字段，代表接口类型
        params.put("version", version);//固定传1.0.0

        GetTicket.requestExec(myOkHttp, applyUrl, params, new TicketCallback(this));
    }

    final void getFaceId(FaceVerifyStatus.Mode modeType, String sign) {
        Log.d(TAG, "start getFaceId");
        // Each call makes a new order number from a fixed prefix and the current time;
        // FaceIdCallback keeps it for the SDK.
        String orderNo = "testReflect" + System.currentTimeMillis();

        String getFaceIdUrl = "https://idasc.webank.com/api/server/getfaceid";
        Log.d(TAG, "get faceId url=" + getFaceIdUrl);
        //请求要实人比对后台的数据接口
        GetFaceId.GetFaceIdParam getFaceIdReq = new GetFaceId.GetFaceIdParam();
        getFaceIdReq.orderNo = orderNo;
        getFaceIdReq.webankAppId = appId;// 必传
        getFaceIdReq.version = version;
        getFaceIdReq.userId = userId;
        getFaceIdReq.sign = sign;
        if (compareType.equals("idCard")) {
            Log.d(TAG, "身份证对比");
            getFaceIdReq.name = name;
            getFaceIdReq.idNo = idNo;
        }

        Log.d(TAG, "param orderNo=" + orderNo);
        GetFaceId.requestExec(myOkHttp, getFaceIdUrl, getFaceIdReq, new FaceIdCallback(this, modeType,orderNo,sign));//配置请求网络
    }

    //跳转sdk
    final void openCloudFaceService(FaceVerifyStatus.Mode modeType, String webankAppId, String orderNo, String sign, String faceId) {
        Bundle data = new Bundle();
        // nonce and userId are the same fields that TicketCallback signed, so the SDK receives the
        // values behind the signature.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo, webankAppId,
                "1.0.0", nonce, userId,
                sign, modeType, keyLicence);
        data.putSerializable("inputData", inputData);//传入登陆后台返回数据
        data.putBoolean("showSuccessPage", isShowSuccess);//是否展示成功页面
        data.putBoolean("showFailPage", isShowFail);//是否展示失败页面
        data.putString("colorMode", color);//设置ui
        data.putBoolean("videoUpload", isRecordVideo);//是否需要录像
        data.putBoolean("enableCloseEyes", isEnableCloseEyes);//开启闭眼提示
        data.putString("compareType", compareType);//是否单独仅进行身份比对


        WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new CloudFaceLoginListener(this));//进入sdk验证页面

    }

    //取消进度条
    final void hideLoading() {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
    }

    //关闭进度条
    final void finishFace() {
        Message message = new Message();
        message.what = CLOSE_PROGRESS;
        // Posting instead of dismissing directly lets network and SDK callbacks close the dialog
        // on the handler's thread.
        handlerFinish.sendMessage(message);
    }

    private Handler handlerFinish = new FinishHandler(this);//handler

    //获取随机数
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives 0 to 61, exactly the indexes of the 62-character alphabet; e.g. 26
            // picks 'A'.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    //sha1签名
    static String sign(List<String> params, String ticket) {
        if (params == null) {
            throw new NullPointerException("values is null");
        }
        // Removes nulls from the caller's list, adds the ticket, sorts in natural String order and
        // joins the values. For example, ["b", null, "a"] with ticket "c" becomes "abc", and its
        // SHA-1 over UTF-8 is returned as 40 uppercase hex characters.
        params.removeAll(Collections.singleton(null));
        // The ticket is added after the nulls are removed, so it must not be null, or the sort
        // cannot compare it.
        params.add(ticket);
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for (String str : params) {
            sb.append(str);
        }
        String sign = Hashing.sha1().hashString(sb, Charsets.UTF_8).toString().toUpperCase();
        return sign;
    }
}
