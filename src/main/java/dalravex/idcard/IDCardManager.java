/*
 * Keeps the settings and session state for camera scanning of ID cards in one shared instance. It
 * starts CaptureActivity and sends the outcome to either a default IDCallBack or a custom
 * ViewEvent. A caller first configures it (setView, icons, tip texts and colours, setScanMode,
 * setTimeOut) and then calls one of the recognizeWithSide overloads. That call resets result and
 * status, checks the camera and starts the activity. The activity registers through setmContext,
 * and its Handler then receives the numeric messages sent by the control methods. The shared
 * isCustom flag decides which overloads, control methods and icon setters take effect, so setView
 * must come before recognizing.
 */
package dalravex.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import dalravex.engine.ViewEvent;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

/**
 * 身份证识别的管理类，单例
 */
public class IDCardManager {

    /**
     * Public scan modes accepted by setScanMode, which maps each one to a set of native extraction
     * flags.
     */
    public static final int ID_IMAGEMODE_LOW = 0;
    public static final int ID_IMAGEMODE_MEDIUM = 1;
    public static final int ID_IMAGEMODE_HIGH=2;
    /**
     * Bit flags that are summed into one mask for the native engine: 1, 2, 4 and 8 do not overlap,
     * so 2+4+8 = 14 sets three flags at once.
     */
    private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 1;
    private final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 2;
    private final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 4;
    private final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 8;

    private static final String TAG = IDCardManager.class.getSimpleName();
    /**
     * Set by pauseRecognizeWithStopStream and cleared by stopRecognize and
     * continueRecognizeWithSide; other code in the package reads it through isPause.
     */
    private boolean Pause = false;
    private boolean photoRecUseOriginalImg = false;
    private boolean hasBackIcon = false;
    private Bitmap backIcon = null;
    private boolean hasPhotoIcon = false;
    private Bitmap photoIcon = null;
    private boolean hasScanLine=false;
    private Bitmap scanLine = null;
    private boolean hasFlashIcon=false;
    private Bitmap flashIcon = null;
    private Bitmap flashOnIcon = null;

    private boolean useLog=true;

    private boolean autoFlash=true;
    /**
     * Only used while useTimeOut is true, and only setTimeOut sets that flag; nothing here turns
     * it back off.
     */
    private long timeOut=10000L;
    private boolean useTimeOut=false;

    private View mView=null;
    /**
     * Mirrors whether mView is non-null, and only setView changes it; the custom and default entry
     * points each refuse to run in the other mode.
     */
    private boolean isCustom=false;
    private String packageName=null;
    /**
     * The defaults for scanMode and margin reach the native engine only when setScanMode is
     * called; until then they are just stored values.
     */
    private int scanMode=ID_IMAGEMODE_HIGH;
    private int margin=10;

    boolean isPause(){
        return Pause;
    }

    /**
     * Used for a single delivery: onCardDectected calls it at most once and then drops it.
     */
    private IDCallBack callBack;//默认回调

    private ViewEvent viewEvent;//自定义回调
    private Activity activity;
    private Handler recoHandler;

    boolean isPhotoRecUseOriginalImg() {
        return photoRecUseOriginalImg;
    }

    boolean isUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    boolean isHasScanLine() {
        return hasScanLine;
    }

    Bitmap getScanLine() {
        return scanLine;
    }

    boolean isHasFlashIcon() {
        return hasFlashIcon;
    }

    Bitmap getFlashIcon() {
        return flashIcon;
    }

    Bitmap getFlashOnIcon() {
        return flashOnIcon;
    }

    boolean isHasPhotoIcon() {
        return hasPhotoIcon;
    }

    Bitmap getPhotoIcon() {
        return photoIcon;
    }

    boolean isHasBackIcon() {
        return hasBackIcon;
    }

    Bitmap getBackIcon() {
        return backIcon;
    }

    public interface IDCallBack {

        /**
         * Values for status; onCardDectected switches on them, and -1 means no outcome has been
         * recorded yet.
         */
        int CARD_CODE_SUCCESS = 0;
        int CARD_CODE_CANCEL = 1;
        int CARD_CODE_FAIL = -1;
        int CARD_CODE_TIMEOUT = -2;

        /**
         * 识别中途取消
         * @param code 返回的错误码
         */
        void onRecCanceled(int code);

        /**
         * 相机权限的回调方法
         */
        void onCameraDenied();

        /**
         * 识别失败的回调方法
         * @param code     返回的错误码，可能为CARD_CODE_FAIL，或CARD_CODE_TIMEOUT表示识别超时
         * @param stdCardImg 身份证图像，可能为null
         */
        void onRecFailed(int code,Bitmap stdCardImg);

        /**
         * 识别成功的回调方法
         * @param result 识别结果
         */
        void onRecSuccess(int code, EXIDCardResult result);
    }

    public interface PhotoCallBack{
        void onPhotoRecFailed(Bitmap idPhoto);
        void onPhotoRecSuccess(EXIDCardResult result);
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    boolean isCustom() {
        return isCustom;
    }

    /**
     * Timeouts reach only a custom ViewEvent; the default path learns of a timeout through status
     * CARD_CODE_TIMEOUT in onCardDectected.
     */
    void onTimeOut(){
        if(isCustom&&viewEvent!=null){
            viewEvent.onTimeOut();
        }
    }
    long getTimeOut(){
        return timeOut;
    }

    /**
     * Drops the ViewEvent and the view after notifying it, but isCustom stays true, so the default
     * recognizeWithSide still refuses to run until setView(null) is called.
     */
    void onBack(){
        if(viewEvent!=null){
            viewEvent.onBack();
            viewEvent=null;
            mView=null;
        }
    }

    private IDCardManager() {


    }


    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen exactly once, even across threads.
     */
    public static IDCardManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static IDCardManager INSTANCE = new IDCardManager();
    }

    /**
     * Probes the default camera by opening it and writing its own parameters back. Any exception
     * counts as unsupported; if open threw, c stays null and false is returned. A camera that was
     * opened is always released, so the capture screen can open it afterwards.
     */
    private boolean hardwareSupportCheck() {
        Camera c = null;
        boolean isSupport = false;

        try {
            c = Camera.open();
            Camera.Parameters parameters = c.getParameters();
            c.setParameters(parameters);

            isSupport = true;

        } catch (Exception e) {
            isSupport = false;
        }

        if (c == null) {
            return false;
        }

        c.release();

        return isSupport;
    }

    boolean isAutoFlash() {
        return autoFlash;
    }

    public void setAutoFlash(boolean autoFlash) {
        this.autoFlash = autoFlash;
    }

    /**
     * Stored as given; getScanFrameColor forces the alpha byte to 0xff, so for example 0x00112233
     * is returned as 0xFF112233.
     */
    private int scanFrameColor = -15045433;

    int getScanFrameColor() {
        return 0xff000000|scanFrameColor;
    }

    public void setScanFrameColor(int scanFrameColor) {
        this.scanFrameColor = scanFrameColor;
    }

    private int tipTextSize = 24;

    int getTipTextSize() {
        return tipTextSize;
    }

    public void setTipTextSize(int tipTextSize) {
        this.tipTextSize = tipTextSize;
    }

    private int tipRightColor = -15045433;
    private int tipErrorColor = -65536;
    /**
     * Set by both recognizeWithSide overloads and by continueRecognizeWithSide, and read back
     * through isFront.
     */
    private boolean isFront = true;
    private String tipFrontRightText ="请将身份证放在屏幕中央，正面朝上";
    private String tipFrontErrorText = "检测到身份证背面，请将正面朝上";
    private String tipBackRightText = "请将身份证放在屏幕中央，背面朝上";
    private String tipBackErrorText = "检测到身份证正面，请将背面朝上";



    String getTipFrontRightText() {
        return tipFrontRightText;
    }


    public void setTipFrontRightText(String tipFrontRightText) {
        this.tipFrontRightText = tipFrontRightText;
    }

    String getTipFrontErrorText() {
        return tipFrontErrorText;
    }

    public void setTipFrontErrorText(String tipFrontErrorText) {
        this.tipFrontErrorText = tipFrontErrorText;
    }

    int getTipRightColor() {
        return tipRightColor;
    }

    public void setTipRightColor(int tipRightColor) {
        this.tipRightColor = tipRightColor;
    }

    int getTipErrorColor() {
        return tipErrorColor;
    }

    public void setTipErrorColor(int tipErrorColor) {
        this.tipErrorColor = tipErrorColor;
    }

    String getTipBackRightText() {
        return tipBackRightText;
    }

    public void setTipBackRightText(String tipBackRightText) {
        this.tipBackRightText = tipBackRightText;
    }

    String getTipBackErrorText() {
        return tipBackErrorText;
    }

    public void setTipBackErrorText(String tipBackErrorText) {
        this.tipBackErrorText = tipBackErrorText;
    }

    /**
     * Written through setStatus by the scanning code, and reset to -1 at the start of each
     * recognition and after each delivery.
     */
    private int status = -1;

    void setStatus(int code) {
        status = code;
    }

    /**
     * Replaced with null when a recognition starts, so any result seen later comes from setResult.
     */
    private EXIDCardResult result = new EXIDCardResult();
    private boolean showPhoto=true;

    boolean isShowPhoto() {
        return showPhoto;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    private boolean showLogo=true;

    boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    void setResult(EXIDCardResult result) {
        this.result = result;
    }

    boolean isFront() {
        return isFront;
    }

    int getScanMode() {
        return scanMode;
    }

    int getMargin() {
        return margin;
    }

    String getPackageName(){
        return packageName;
    }

    View getView(){
        return mView;
    }

    /*
        服务接口 回调,无论自定义还是默认视图
     */

    void onCardDectected() {
        // Both FAIL and TIMEOUT go to onRecFailed and pass stdCardImg when it exists, or null
        // otherwise. A status of -1 or any unknown value falls to default, where no method is
        // called, but the callback is still dropped below.
        if (callBack != null) {
            switch (status) {
                case IDCallBack.CARD_CODE_SUCCESS:
                    callBack.onRecSuccess(IDCallBack.CARD_CODE_SUCCESS, result);
                    break;
                case IDCallBack.CARD_CODE_FAIL:
                    if(result!=null){
                        if(result.stdCardIm!=null){
                            callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL,result.stdCardIm);
                        }else{
                            callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL,null);
                        }
                    }else {
                        callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL,null);
                    }
                    break;
                case IDCallBack.CARD_CODE_CANCEL:
                    callBack.onRecCanceled(IDCallBack.CARD_CODE_CANCEL);
                    break;
                case IDCallBack.CARD_CODE_TIMEOUT:
                    if(result!=null){
                        if(result.stdCardIm!=null){
                            callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT,result.stdCardIm);
                        }else{
                            callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT,null);
                        }
                    }else {
                        callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT,null);
                    }
                    break;
                default:
                    break;
            }

            // Clearing the callback makes a second call for the same session a no-op for the
            // caller.
            callBack = null;
        }

        // Runs even without a callback, so the next session always starts with no result and
        // status -1.
        result = null;
        setStatus(-1);//重置

    }

    /**
     * Passes the stored result on success and null on failure; unlike onCardDectected, it keeps
     * viewEvent so scanning can continue or pause afterwards.
     */
    void onCardDectectedCustom(boolean isSuccess){
        if(viewEvent!=null){
            if(isSuccess){
                viewEvent.onCardDetected(result);
            }else{
                viewEvent.onCardDetected(null);
            }
        }
    }
    void onRecoErrorWithWrongSide(){
        if(isCustom&&viewEvent!=null){
            viewEvent.onRecoErrorWithWrongSide();
        }
    }
    /**
     * The Handler is taken from the activity so that the control methods below can post to it;
     * passing null clears both, and those methods then send nothing.
     */
    void setmContext(CaptureActivity activity) {
        this.activity = activity;
        if(activity!=null){
            recoHandler = activity.getmHandler();
        }else{
            recoHandler=null;
        }

    }

    void onLightChanged(float light){
        if(isCustom&&viewEvent!=null){
            viewEvent.onLightChanged(light);
        }
    }
    /*
        自定义视图
     */

    /**
     * 识别前调用，传入自定义的视图
     * @param mView 自定义视图
     */
    public void setView(View mView) {

        // Passing null switches back to the default scanning screen.
        this.mView = mView;

        if(this.mView!=null){
            isCustom=true;
        }else{
            isCustom=false;
        }
    }

    /**
     * Stores the value as given, with no range check, and enables timeouts for every later
     * session.
     */
    public void setTimeOut(long time){
        useTimeOut=true;
        timeOut=time;
    }

    /**
     * 调用自定义视图的识别
     * @param event 回调接口，ViewEvent
     * @param isFront 扫描哪面，true扫正面，false扫反面
     */
    public void recognizeWithSide(ViewEvent event,Context context,boolean isFront) {

        // Without a prior setView(view) this only logs, and the event is never called. The intent
        // extra key "isFont" must match the key CaptureActivity reads.
        if (isCustom) {
            this.viewEvent = event;
            this.isFront=isFront;
            result = null;
            setStatus(-1);
            if (hardwareSupportCheck()) {
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("isFont",isFront);
                context.startActivity(intent);
            }else{
                event.onCameraDenied();
            }
        } else {
            Log.d(TAG, "调用自定义视图识别前需调用setView(view)接口设置自定义视图");
        }
    }

    /*
        默认界面
     */

    /**
     * 调用setView(null)后，无论之前是否调用setView(view)，都会进入默认扫描页，本方法就是调用默认扫描页的
     * @param callBack 回调接口，IDCallBack
     * @param isFront 扫描哪面，true扫正面，false扫反面
     */
    public void recognizeWithSide(IDCallBack callBack, Context context, boolean isFront) {

        // Mirror of the custom overload, except that it runs only when no custom view is set. The
        // callback is stored before the camera check, so it is also the one notified by
        // onCardDectected.
        if (!isCustom) {
            this.callBack = callBack;
            this.isFront=isFront;
            result = null;
            setStatus(-1);
            if (hardwareSupportCheck()) {
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("isFont",isFront);
                context.startActivity(intent);
            }else{
                callBack.onCameraDenied();
            }
        } else {
            Log.d(TAG, "调用setView(view)接口后，不能调用默认扫描页识别，可以传入空值以关闭自定义扫描页接口");
        }
    }

    /**
     * 识别照片
     * @param photo 待识别的图片
     * @param callBack 回调接口，PhotoCallBack
     */
    public void recPhoto(Bitmap photo, PhotoCallBack callBack){
        // Runs on the calling thread with a new IDPhoto each time. A null result counts as
        // failure, and the caller gets back the photo it passed in.
        EXIDCardResult result=(new IDPhoto()).photoRec(photo);
        if(result!=null){
            callBack.onPhotoRecSuccess(result);
        }else{
            callBack.onPhotoRecFailed(photo);
        }
    }


    /**
     * The mode is read back from the singleton, which is this instance, so it equals the argument.
     * Example: LOW gives mask 1, MEDIUM gives 2, and HIGH or any other value keeps the default
     * 2+4+8 = 14. The mask and margin are then pushed to the native engine together.
     */
    public void setScanMode(int scanMode,int margin) {
        this.scanMode = scanMode;
        this.margin=margin;
        int ExtractImageMode=EXTRACT_IDCARD_IMAGE_MODE_FINE+EXTRACT_IDCARD_IMAGE_MODE_BOARDER+EXTRACT_IDCARD_IMAGE_MODE_DETECT;
        int mode=getInstance().getScanMode();
        switch(mode) {
            case ID_IMAGEMODE_LOW:
                ExtractImageMode=EXTRACT_IDCARD_IMAGE_MODE_FAST;
                break;
            case ID_IMAGEMODE_MEDIUM:
                ExtractImageMode=EXTRACT_IDCARD_IMAGE_MODE_FINE;
                break;
            default:
                break;
        }
        DALRAVEXEngine.nativeSetExtractImageMode2(ExtractImageMode,margin);
    }

    public void setPackageName(String packageName){
        this.packageName=packageName;
    }
    /**
     * 获取当前activity
     * @return activity;
     */
    public Activity getActivity(){
        // Returns the registered activity only in custom mode; in default mode, or before
        // CaptureActivity registers, it returns null.
        if(isCustom&&activity!=null){
            return activity;
        }
        return null;
    }

    /**
     * 打开相册
     */
    public void openPhoto(){
        // Does nothing until CaptureActivity has registered its Handler through setmContext.
        if(isCustom&&recoHandler!=null){
            Message msg=recoHandler.obtainMessage(1006);
            recoHandler.sendMessage(msg);
        }
    }


    /**
     * 停止识别,在isCustom下
     */
    public void stopRecognize(){
        // Pause is cleared even when no Handler is registered, in which case no message is sent.
        if(isCustom){
            Pause=false;
            if(recoHandler!=null){
                Message msg=recoHandler.obtainMessage(1002);
                recoHandler.sendMessage(msg);
            }

        }
    }

    /**
     * 发送继续识别的消息,在isCustom下
     * @param isFront 扫描哪面，true扫正面，false扫反面
     */
    public void continueRecognizeWithSide(boolean isFront){
        // The side is changed, the view refreshed and the message sent only when both the Handler
        // and the ViewEvent exist; otherwise only Pause is cleared.
        if(isCustom){
            Pause=false;
            if(recoHandler!=null&&viewEvent!=null){
                this.isFront=isFront;
                viewEvent.refreshScanViewByRecoContnueWithSide(isFront);
                Message msg=recoHandler.obtainMessage(1004);
                recoHandler.sendMessage(msg);
            }

        }
    }

    /**
     * 只有在isCustom下使用，发送暂停消息，暂停识别同时通过onPauseRecognize刷新UI
     *
     * @param stopStream 随暂停消息一起发送给识别线程
     */
    public void pauseRecognizeWithStopStream(boolean stopStream){

        // The flag and the UI update happen before the message is posted, so the view shows the
        // pause state without waiting for the scanning thread; stopStream travels as the message
        // object.
        if(isCustom&&viewEvent!=null){
            Pause=true;
            viewEvent.onPauseRecognize();
            if(recoHandler!=null) {
                Message pauseMsg = recoHandler.obtainMessage(1005, Boolean.valueOf(stopStream));
                recoHandler.sendMessage(pauseMsg);
            }
        }
    }

    /**
     * 只有在isCustom下使用,闪光灯设置
     * @param on 是否打开闪光灯
     */
    public void setFlash(boolean on){
        // The boolean is boxed into the message object for the Handler to unpack.
        if(isCustom&&recoHandler!=null){
            Message msg=recoHandler.obtainMessage(1007,on);
            recoHandler.sendMessage(msg);
        }
    }

    /**
     * 设置扫描线
     * 只有默认UI时可用，自定义UI不可用
     * @param resources resources
     * @param scanLineId 扫描线ID
     */
    public void setScanLine(Resources resources,int scanLineId){
        // In custom mode the call is ignored. A decode that returns null leaves hasScanLine
        // unchanged rather than false, and only an exception resets it.
        if(!isCustom){
            try{
                scanLine = BitmapFactory.decodeResource(resources, scanLineId);
                if(scanLine!=null){
                    hasScanLine=true;
                }
            }catch(Exception e){
                hasScanLine=false;
            }

        }
    }

    /**
     * 设置闪光灯按钮
     * 只有默认UI时可用，自定义UI不可用
     * @param resources resources
     * @param flashOnId 闪光灯打开时的显示图标
     * @param flashIconId 闪光灯关闭时的显示图标
     */
    public void setFlashIcon(Resources resources,int flashOnId,int flashIconId){
        // The flash button is enabled only when both bitmaps decode, because the on and off states
        // each need their own icon.
        if(!isCustom){
            try{
                flashOnIcon = BitmapFactory.decodeResource(resources, flashOnId);
                flashIcon = BitmapFactory.decodeResource(resources, flashIconId);
                if(flashIcon!=null&&flashOnIcon!=null){
                    hasFlashIcon=true;
                }
            }catch(Exception e){
                hasFlashIcon=false;
            }

        }
    }

    /**
     * 设置图片识别按钮
     * 只有默认UI时可用，自定义UI不可用
     * @param resources resources
     * @param photoIconId 图片识别按钮
     */
    public void setPhotoIcon(Resources resources,int photoIconId){
        // Same pattern as setScanLine: ignored in custom mode, and only an exception clears the
        // flag.
        if(!isCustom){
            try{
                photoIcon = BitmapFactory.decodeResource(resources, photoIconId);
                if(photoIcon!=null){
                    hasPhotoIcon=true;
                }
            }catch(Exception e){
                hasPhotoIcon=false;
            }

        }
    }

    /**
     * 设置返回按键
     * 只有默认UI时可用，自定义UI不可用
     * @param resources resources
     * @param backIconId 返回按键
     */
    public void setBackIcon(Resources resources,int backIconId){
        // Same pattern as setScanLine for the back button icon.
        if(!isCustom){
            try{
                backIcon = BitmapFactory.decodeResource(resources, backIconId);
                if(backIcon!=null){
                    hasBackIcon=true;
                }
            }catch(Exception e){
                hasBackIcon=false;
            }
        }
    }

    /**
     * Read through isPhotoRecUseOriginalImg by other code in the package; nothing in this class
     * acts on it.
     */
    public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
        this.photoRecUseOriginalImg = photoRecUseOriginalImg;
    }

}
