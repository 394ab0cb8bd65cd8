/*
 * Runs a one-person video recording session inside a cloud video meeting. onCreate registers the
 * meeting and call callbacks and enters the meeting named by the intent extras. Once entry
 * succeeds, the front camera and mic are opened and user "jj" is called in. The user moves through
 * prompt, ready, record and review panels, which are switched by visibility. startRecord starts a
 * local mixer writing an mp4 and a one-second Timer. The SDK's locMixerOutputInfo callback fills
 * videoPath, which playback, submit and upload read. Upload results go to the JS bridge and to
 * handlerFinish, which closes the screen.
 */
package com.wellebex.cloudroom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cloudroom.cloudroomvideosdk.CRMeetingCallback;
import com.cloudroom.cloudroomvideosdk.CRMgrCallback;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.VideoUIView;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.INVITE_STATUS;
import com.cloudroom.cloudroomvideosdk.model.MIXER_OUTPUT_STATE;
import com.cloudroom.cloudroomvideosdk.model.MIXER_OUTPUT_TYPE;
import com.cloudroom.cloudroomvideosdk.model.MIXER_STATE;
import com.cloudroom.cloudroomvideosdk.model.MIXER_VCONTENT_TYPE;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;
import com.cloudroom.cloudroomvideosdk.model.MemberInfo;
import com.cloudroom.cloudroomvideosdk.model.MixerCfg;
import com.cloudroom.cloudroomvideosdk.model.MixerCotent;
import com.cloudroom.cloudroomvideosdk.model.MixerOutPutCfg;
import com.cloudroom.cloudroomvideosdk.model.MixerOutputInfo;
import com.cloudroom.cloudroomvideosdk.model.RecordFileShow;
import com.cloudroom.cloudroomvideosdk.model.Size;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;
import com.wellebex.cloudroom.JSAPI.CloudRoomJSAPI;
import com.wellebex.cloudroom.R;
import com.wellebex.cloudroom.common.VideoSDKHelper;
import com.wellebex.cloudroom.common.VideoSettingDialog;
import com.wellebex.cloudroom.tools.CRLog;
import com.wellebex.cloudroom.tools.UITool;
import com.wellebex.cloudroom.util.CloudRoomUtils;
import com.wellebex.obmbaidu.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Title: 单视频见证
 **/
@SuppressLint({"NewApi","HandlerLeak","ClickableViewAccessibility","DefaultLocale","SimpleDateFormat"})
public class OneVideoActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener{
    //static初始化
    private static final int UPLOAD_VIDEO_FAILED       = 0;
    // Together with UPLOAD_VIDEO_FAILED (0), this is one of the two message codes that the upload
    // callbacks send and that handlerFinish switches on.
    private static final int UPLOAD_VIDEO_SUCCESS      = 1;
    // Shared by every call to the static showToast. A second message replaces the text of this one
    // toast rather than queuing another.
    private static Toast toast ;

    // Public and static, so it can be set before the activity starts. startLocalRecord reads it:
    // LINGUI_REC selects the camera-only layout, and every other value selects the self-help
    // layout.
    public static ServiceMode mServiceMode = ServiceMode.SELFHELP_REC;

    public enum ServiceMode{
        REMOTE_REC,
        LINGUI_REC,
        SELFHELP_REC,
    }

    //TAG&KEY
    private static final String TAG = "tag";
    // Evaluated once, when the class loads. startLocalRecord puts it in front of each generated
    // mp4 name.
    private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wellebex_file/RecordDemo/";
    // Frame size for server recording. startSvrRecord and updateSvrRecContents both pass it to
    // getSvrRecContents, so contents are laid out in an 864x480 frame.
    private static final Size RECORD_SIZE = new Size(864, 480);
    // The local mixer id must be identical in createLocMixer, addLocMixerOutput and
    // destroyLocMixer. The server id below keys all three maps given to startSvrMixer and the map
    // given to updateSvrMixerContent.
    private static final String KEY_REC_MIXERID = "KEY_REC_MIXERID";
    private static final String KEY_SVR_REC_MIXERID = "KEY_SVR_REC_MIXERID";
    // Picture resource used as the full-frame statement layer only when getSelfHelpMixerContents
    // gets bLueFaceDet true.
    private static final String STATEMENT_RES_ID     = "statement";

    //int
    private static final int MSG_UPDATE_TIME = 10000;
    // onViewClick removes any pending copy of this message before posting a new one five seconds
    // out, so only the latest click's timeout is queued.
    private static final int MSG_HIDE_OPTION = 10002;

    // Wall-clock label shown only while recording. luZhirunnable rewrites it on every tick using
    // sdf.
    TextView current_time;
    Button luzhi_but ;
    Button sure_but ;
    ImageView play ;
    // startRecord, stopRecord, backRecord and the ready listener switch among the three bottom
    // panels (prompt, record/submit buttons, finish button) so that the panel matching the current
    // step is shown.
    private LinearLayout bottom_do_luzhifinish ;
    private LinearLayout bottom_do_prompt ;
    private LinearLayout bottom_do_button ;

    // video_hushu_layout is shown by ready and startRecord, made invisible by stopRecord and
    // removed by backRecord. virtual_box and mSelfGLSV hold the live preview. video_play_layout
    // and video_videoview_layout hold playback.
    private LinearLayout video_hushu_layout ;
    LinearLayout virtual_box ;
    RelativeLayout video_play_layout ;
    private LinearLayout video_videoview_layout ;
    private TextView luzhi_prompt_text;

    // updateWatchVideos binds this live view to the user's own camera. playVideo and stopRecord
    // hide it, and backRecord and startRecord show it again.
    VideoUIView                                mSelfGLSV                = null;
    TextView                                   video_luzhi_time ;

    private VideoView video_view ;
    VideoSettingDialog mSettingDialog          = null;

    // Upload spinner. progressDialog creates it and closeProgressDialog dismisses it when an
    // upload callback reaches handlerFinish.
    private ProgressDialog m_pDialog               = null;
    // getVideoCfg copies these into the SDK video config. mVideoSizeIndex is turned back into an
    // enum with VIDEO_SIZE_TYPE.values(), so it must stay a valid ordinal.
    private int            mVideoMinQuality        = 22;
    private int            mVideoMaxQuality        = 36;
    private int            mVideoSizeIndex         = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
    private int            mVideoWHRate            = 0;

    // Set true when a result command arrives in notifyCmdData. notifyCallHungup then exits without
    // the hang-up dialog. exitVideoCall clears it.
    boolean isSuccessBack = false ;
    private Handler handler = null ;
    private int isErrorOut = 1 ;
    private boolean showNetError = false;
    // True from startRecord until stopRecord succeeds. The luzhi listener uses it to decide
    // whether a press starts or stops recording.
    boolean luzhiStatus = false ;

    // Non-null only while the recording timer runs. onDestroy treats a non-null value as
    // "recording in progress" and stops both the timer and the local mixer.
    private Timer LuZhiTimer = null;
    int hour = 0 ;
    int second = 0 ;
    int timeCount = 0 ;
    // An empty string means there is no usable recording. startRecord, backRecord and a failed
    // mixer output clear it, and only a successful locMixerOutputInfo sets it.
    String videoPath = "";
    private String videoPhotoPath = "";

    //录制最小时间
    private int timeMin   = 0 ;
    //录制最大时间
    int timeMax = 60;

    //local
    private boolean                     isPlayed              = false;
    // Set from the local mixer config and its file output only after both createLocMixer and
    // addLocMixerOutput succeed.
    private boolean isSaveSuccess = false ;
    private MixerCfg                        mMixerCfg               = null;
    private MixerOutPutCfg                  mMixerOutPutCfg         = null;

    // Formats the clock label. It is used only from luZhirunnable, which runOnUiThread runs on the
    // main thread.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    // Uses the activity as its Callback. handleMessage returns false for every message, so the
    // Handler's own default handleMessage also receives each one.
    public Handler mMainHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_TIME:
            break;
        default:
            break;
        }
        return false;
    }

    // The timer posts this each second through runOnUiThread, so the view updates happen on the
    // main thread. Both counters are zero-padded to two digits: hour 3 and second 7 show as
    // "03:07" in red. Any exception is swallowed, so a failing tick is simply skipped.
    final Runnable luZhirunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String hourText = "";
                String miniText = "";
                if(hour < 10){
                    hourText = "0" + hour;
                }else{
                    hourText = "" + hour;
                }

                if(second < 10){
                    miniText = "0" + second;
                }else{
                    miniText = "" + second;
                }

                video_luzhi_time.setText(Html.fromHtml("<font color='#dc4257'>" + hourText + ":" + miniText + "</font>"));

                String nowTime = sdf.format(System.currentTimeMillis());
                current_time.setText(nowTime);

                // hour is bumped each time second rolls over, so it counts minutes and timeCount
                // is elapsed seconds. second itself runs 0 through 59 before resetting.
                timeCount = hour * 60 + second ;
                // The check is strictly greater: with timeMax 60, the tick at 01:00 gives 60 and
                // continues, and the tick at 01:01 gives 61 and stops recording. In the dialog,
                // "确定" keeps the recording for review, and "取消" calls backRecord, which empties
                // videoPath.
                if(timeCount > timeMax){
                    stopRecord();
                    new AlertDialog.Builder(OneVideoActivity.this)
                    .setTitle("提示")
                    .setMessage("录制已经超时，是否保留当前录制的视频？")
                    .setCancelable(false)
                    .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }})
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backRecord();
                        }}).show();
                }
            } catch (Exception e) {
            }
        }};


    /** 会议状态监听回调 */
    private CRMeetingCallback mMeetingCallback = new CRMeetingCallback()
    {
        /** 进入会议结果通知
         * @param err 错误码
         */
        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err)
        {
            // Called once the enter request started in onCreate completes. Both outcomes hide the
            // entering dialog that showEntering put up.
            Log.d(TAG, "【enterMeetingRslt】进入房间:" + err);
            UITool.hideProcessDialog(OneVideoActivity.this);
            // On failure the call is hung up by its stored call id, and exitVideoCall unregisters
            // the callbacks, finishes and leaves the meeting. Nothing after this runs.
            if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
            {
                VideoSDKHelper.getInstance().showToast(R.string.enter_fail, err);
                CloudroomVideoMgr.getInstance().hangupCall(VideoSDKHelper.getInstance().getCallId(), TAG);
                exitVideoCall();
                return;
            }
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);                         //设置模式为听筒模式
            // watchHeadset returns early if the receiver is already registered, so repeated entry
            // results do not register it twice.
            watchHeadset();
            VideoSDKHelper.getInstance().showToast(R.string.enter_success);

            //1、设置默认摄像头
            String userId = CloudroomVideoMeeting.getInstance().getMyUserID();              //自己的用户id
            ArrayList<UsrVideoInfo> videos = CloudroomVideoMeeting.getInstance().getAllVideoInfo(userId);
            Log.d(TAG, "【enterMeetingRslt】摄像头个数：" + videos.size());
            // The first camera whose name contains "FRONT" becomes the default. If no name
            // matches, the SDK's default camera is left unchanged.
            for (UsrVideoInfo videoInfo : videos)
            {
                if (videoInfo.videoName.contains("FRONT"))                                  //设置为是前置摄像头
                {
                    Log.d(TAG, "【enterMeetingRslt】设置默认摄像头：" + videoInfo.videoName + "--" + userId + "--" + videoInfo.videoID);
                    CloudroomVideoMeeting.getInstance().setDefaultVideo(userId, videoInfo.videoID);
                    break;
                }
            }
            //2、打开麦克风
            CloudroomVideoMeeting.getInstance().openMic(userId);

            //3、打开摄像头
            CloudroomVideoMeeting.getInstance().openVideo(userId);

            //4、设置默认全局设置
            mSettingDialog.setAudioCfg();
            CloudroomVideoMeeting.getInstance().setVideoCfg(getVideoCfg());

            //开始呼叫見证端
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // Starts with the loudspeaker off when a wired headset is already plugged in.
            // HeadsetReceiver keeps this in step with later plug and unplug events.
            CloudroomVideoMeeting.getInstance().setSpeakerOut(!audioManager.isWiredHeadsetOn());
            // Every user except "jj" invites "jj" into the same meeting, using the meetID and
            // password extras that onCreate used. A missing meetID becomes 0.
            if (!"jj".equals(VideoSDKHelper.getInstance().getLoginUserID()))
            {
                MeetInfo meetInfo = new MeetInfo();
                meetInfo.ID = getIntent().getIntExtra("meetID", 0);
                meetInfo.pswd = getIntent().getStringExtra("password");
                CloudroomVideoMgr.getInstance().callMoreParty("jj", meetInfo, "tag", TAG);
            }
        }

        @Override
        public void meetingDropped()
        {
            // Dropped and stopped meetings both toast and go through exitVideoCall, which ends the
            // activity.
            Log.d(TAG, "【meetingDropped】");
            VideoSDKHelper.getInstance().showToast(R.string.meet_dropped);
            exitVideoCall();
        }

        @Override
        public void meetingStopped()
        {
            Log.d(TAG, "【meetingStopped】");
            VideoSDKHelper.getInstance().showToast(R.string.meet_stopped);
            exitVideoCall();
        }

        @Override
        public void micEnergyUpdate(String userId, int uiMicIndex, int energy)
        {
            // Logs the level only. Mic energy does not change any view.
            Log.d(TAG, "【micEnergyUpdate】" + energy);
        }

        @Override
        public void audioDevChanged()
        {
            super.audioDevChanged();
            Log.d(TAG, "【audioDevChanged】");
        }

        @Override
        public void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus)
        {
            Log.d(TAG, "【audioStatusChanged】");
        }

        @Override
        public void defVideoChanged(String userId, short vid)
        {
            // Events for users other than the user and the current peer are ignored, and so is a
            // null id. For those two, the preview is rebound and the server mixer layout is
            // rebuilt.
            Log.d(TAG, "【defVideoChanged】");
            String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
            String peerId = VideoSDKHelper.getInstance().getPeerUserId();

            if (userId != null && (userId.equals(peerId) || userId.equals(selfId)))
            {
                updateWatchVideos();
                updateSvrRecContents();
            }
        }

        @Override
        public void openVideoRslt(String userId, boolean sucessed)
        {
            super.openVideoRslt(userId, sucessed);
            Log.d(TAG, "【openVideoRslt】");
        }

        @Override
        public void userEnterMeeting(String userId)
        {
            // Refreshes the preview binding. The server mixer layout is not refreshed here.
            Log.d(TAG, "【userEnterMeeting】");
            updateWatchVideos();
        }

        @Override
        public void userLeftMeeting(String userId)
        {
            // If the peer left, the peer id moves to a member other than the user. With several
            // such members, the loop leaves the last one. With none, the old id stays.
            Log.d(TAG, "【userLeftMeeting】");
            String peerId = VideoSDKHelper.getInstance().getPeerUserId();
            String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
            if (userId.equals(peerId))
            {
                ArrayList<MemberInfo> members = CloudroomVideoMeeting.getInstance().getAllMembers();
                for (MemberInfo memberInfo : members)
                {
                    if (!selfId.equals(memberInfo.userId))
                    {
                        VideoSDKHelper.getInstance().setPeerUserId(memberInfo.userId);
                    }
                }
            }
            updateWatchVideos();
        }

        @Override
        public void videoDevChanged(String deviceId)
        {
            Log.d(TAG, "【videoDevChanged】");
        }

        @Override
        public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus)
        {
            // Same filter as defVideoChanged: only the user's or the peer's video state changes
            // trigger a preview and server-layout refresh.
            Log.d(TAG, "【videoStatusChanged】");
            String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
            String peerId = VideoSDKHelper.getInstance().getPeerUserId();
            if (userId != null && (userId.equals(peerId) || userId.equals(selfId)))
            {
                updateWatchVideos();
                updateSvrRecContents();
            }
        }

        @Override
        public void svrMixerOutputInfo(MixerOutputInfo mixerOutputInfo)
        {
            // Logs the output state and the count of record files known to the SDK. No state
            // changes.
            Log.d(TAG, "【svrMixerOutputInfo】" + mixerOutputInfo.state + " err:" + mixerOutputInfo.errCode);
            ArrayList<RecordFileShow> allRecordFile = CloudroomVideoMeeting.getInstance().getAllRecordFiles();
            Log.d(TAG, "【svrMixerStateChanged】云屋录制文件：" + allRecordFile.size());
        }

        @Override
        public void svrMixerStateChanged(String stringId, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err)
        {
            // Only acts (logs) when VideoSDKHelper reports bServer.
            if (!VideoSDKHelper.getInstance().bServer())
            {
                return;
            }
            Log.d(TAG, "【svrMixerStateChanged】" + state + " err:" + err);
        }

        @Override
        public void locMixerOutputInfo(String str,String path,MixerOutputInfo mixerOutputInfo){
            Log.d(TAG, "【locMixerOutputInfo】" + path);
            // An error output clears videoPath, so later submit and play presses report "not
            // recorded". Any other output state stores the path, which enables playback and
            // upload.
            if (mixerOutputInfo.state == MIXER_OUTPUT_STATE.OUTPUT_ERR)
            {
                Log.d(TAG, "【locMixerOutputInfo】录像文件出错:" + path);
                videoPath = "" ;
                new AlertDialog.Builder(OneVideoActivity.this)
                .setTitle("提示")
                .setMessage("视频录制失败,请重新录制.")
                .setCancelable(false)
                .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }})
                .show();
            }
            else
            {
                Log.d(TAG, "【locMixerOutputInfo】录像文件成功:" + path);
                videoPath = path;
            }
            // The superclass call comes after videoPath is updated. The dialog above only has an
            // empty "确定" handler, so the user re-records with the record button.
            super.locMixerOutputInfo(str,path,mixerOutputInfo);
        }

        @Override
        public void locMixerStateChanged(String mixerId, MIXER_STATE state)
        {
            super.locMixerStateChanged(mixerId, state);
            Log.d(TAG, "【locMixerStateChanged】" + state);
        }

        @Override
        public void uploadRecordFileSuccess(String fileName, String serverPath)
        {
            // Passes the server path to the JS bridge, then posts UPLOAD_VIDEO_SUCCESS so that
            // handlerFinish dismisses the spinner and finishes.
            super.uploadRecordFileSuccess(fileName, serverPath);
            Log.d(TAG, "【上传成功】");
            CloudRoomJSAPI.getInstance().callJSFunc("8",serverPath,4);

            Message message = new Message();
            message.what = UPLOAD_VIDEO_SUCCESS;
            handlerFinish.sendMessage(message);
        }

        @Override
        public void uploadRecordFileErr(String fileName, int errcode)
        {
            // Reports the failure to the JS bridge with a fixed message and posts
            // UPLOAD_VIDEO_FAILED. handlerFinish then shows a retry toast and also finishes.
            super.uploadRecordFileErr(fileName, errcode);
            Log.d(TAG, "【上传失败】");
            CloudRoomJSAPI.getInstance().callJSFunc("0","视频上传失败",4);

            Message message = new Message();
            message.what = UPLOAD_VIDEO_FAILED;
            handlerFinish.sendMessage(message);
        }
    };

    /** 呼叫状态监听回调 */
    private CRMgrCallback mMgrCallback = new CRMgrCallback()
    {
        @Override
        public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF errCode, String extra)
        {
            // Only the superclass handler runs on a failed hang-up. The activity stays in the
            // meeting.
            super.hangupCallFail(callId, errCode, extra);
        }

        @Override
        public void hangupCallSuccess(String callId, String extra)
        {
            // A hang-up started here (onViewClick or a failed entry) reports to the JS bridge,
            // then leaves through exitVideoCall.
            Log.d(TAG, "【hangupCallSuccess】挂断成功：" + callId);
            CloudRoomUtils.getInstance().callJSFunc("4" ,"",0);
            exitVideoCall();
        }

        @Override
        public void notifyCallHungup(String callId, String extra)
        {
            Log.d(TAG, "【notifyCallHungup】：" + callId);
            // When no result command has arrived, the JS bridge is told and a dialog is shown
            // whose two buttons both exit. After a result, the activity exits at once without the
            // dialog.
            if(!isSuccessBack){
                CloudRoomUtils.getInstance().callJSFunc("4" ,"",0);
                UITool.showMessageDialog(OneVideoActivity.this, getString(R.string.call_hanguped), new UITool.ConfirmDialogCallback()
                {
                    @Override
                    public void onOk()
                    {
                        exitVideoCall();
                    }

                    @Override
                    public void onCancel()
                    {
                        exitVideoCall();
                    }
                });
            }else{
                exitVideoCall();
            }
        }

        @Override
        public void callMorePartyRslt(String callId, CRVIDEOSDK_ERR_DEF errCode, String extra)
        {
            super.callMorePartyRslt(callId, errCode, extra);
        }

        @Override
        public void notifyCallMorePartyStatus(String callId, INVITE_STATUS status)
        {
            super.notifyCallMorePartyStatus(callId, status);
        }

        @Override
        public void notifyCmdData(String extra,String data)
        {
            super.notifyCmdData(extra,data);
            // Marks that a result came back before the data is inspected, so a later
            // notifyCallHungup skips its dialog even when data is null.
            isSuccessBack = true ;
            Log.d(TAG, "【notifyCmdData】############结果消息##############" + extra + "--" + data);
            CRLog.debug(TAG,"notifyCmdData");
            if(data != null){
                // "1" is reported as passed and "2" as the agent disconnecting. Any other non-null
                // string is forwarded as the rejection text. Null data only sets the flag.
                if(data.equals("1")){
                    CloudRoomUtils.getInstance().callJSFunc("1" ,"见证通过",4);
                    Log.d(TAG, "############见证通过##############");
                }else if(data.equals("2")){
                    CloudRoomUtils.getInstance().callJSFunc("4" ,"坐席主动断开连接",0);
                    Log.d(TAG, "############坐席主动断开连接##############");
                }else{
                    CloudRoomUtils.getInstance().callJSFunc("2" ,data,6);
                    Log.d(TAG, "############见证不通过##############" + data);
                }
            }
        }

        @Override
        public void notifyBufferData(String callId, String data)
        {
        }
    };

    /** 会议退出 */
    final void exitVideoCall()
    {
        // Callbacks are unregistered before finish so that no further SDK events reach the closing
        // activity. onDestroy later repeats the unregister and exitMeeting calls.
        isSuccessBack = false ;
        CloudroomVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        CloudroomVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        finish();
        CloudroomVideoMeeting.getInstance().exitMeeting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature below must run before setContentView, because Android rejects
        // window features requested after content is added.
        super.onCreate(savedInstanceState);
        //去掉系统菜单栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);  //去掉信息栏

        // Keeps the display awake for the whole session, recording included.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hsobm_cloudroom_activity_onevideo);

        handler = new Handler() ;

        // Created before the meeting is entered, because enterMeetingRslt calls setAudioCfg on it.
        mSettingDialog = new VideoSettingDialog(this);
        Log.d(TAG, "【onCreate】getVideoWinType：" + CloudRoomUtils.getInstance().getVideoWinType());

        mSelfGLSV = (VideoUIView)findViewById(R.id.yuv_peer);

        setVideoSize();

        // Registered before enterMeeting so that enterMeetingRslt and the call events reach these
        // handlers.
        CloudroomVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        CloudroomVideoMgr.getInstance().registerCallback(mMgrCallback);

        int meetId = getIntent().getIntExtra("meetID", 0);
        Log.d(TAG, "【onCreate】meetID：" + meetId);
        String password = getIntent().getStringExtra("password");

        // The meeting is entered only for a positive meetID. With 0 or a missing extra, no meeting
        // starts and no entering dialog is shown. The dialog is posted to the main handler, so it
        // appears after onCreate returns.
        if (meetId > 0)
        {
            VideoSDKHelper.getInstance().enterMeeting(meetId, password);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showEntering();                                                             //显示进会中提示框
                }
            });
        }
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);                                 //设置模式为听筒模式
        // onTouch returns true, so every touch on the decor view is consumed there.
        getWindow().getDecorView().setOnTouchListener(this);
        Log.d(TAG, "【onCreate】===3");
        // The limits are read before initView because the prompt text built there shows timeMax.
        // They replace the field defaults of 0 and 60.
        timeMax = CloudRoomUtils.getInstance().getMaxRecordTime();
        timeMin = CloudRoomUtils.getInstance().getMinRecordTime();
        initView();
    }

    // Binds the views and attaches listeners. The record button and the finish button share the
    // luzhi toggle, and stopRecord later moves the record button onto reRecord.
    private void initView(){
        luzhi_prompt_text = (TextView) findViewById(R.id.video_luzhi_prompt_mess);
        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        bottom_do_prompt = (LinearLayout) findViewById(R.id.bottom_do_prompt);
        Button ready_but = (Button) findViewById(R.id.ready_but);
        virtual_box = (LinearLayout) findViewById(R.id.virtual_box);

        video_hushu_layout = (LinearLayout) findViewById(R.id.video_hushu_layout);
        TextView state_content = (TextView) findViewById(R.id.state_content);
        TextView state_content_prompt = (TextView) findViewById(R.id.state_content_prompt);
        current_time = (TextView) findViewById(R.id.current_time);

        bottom_do_button = (LinearLayout) findViewById(R.id.bottom_do_button);
        luzhi_but = (Button) findViewById(R.id.luzhi);
        sure_but = (Button) findViewById(R.id.sure);

        bottom_do_luzhifinish = (LinearLayout) findViewById(R.id.bottom_do_luzhifinish);
        Button luzhi_finish = (Button) findViewById(R.id.luzhi_finish);

        video_luzhi_time = (TextView) findViewById(R.id.video_luzhi_time);
        video_play_layout = (RelativeLayout) findViewById(R.id.video_play_layout);
        video_videoview_layout = (LinearLayout) findViewById(R.id.video_videoview_layout);
        video_view = (VideoView) findViewById(R.id.video_view);

        play = (ImageView) findViewById(R.id.play);


        //开始录制
        state_content_prompt.setText("点击\"开始录制\"按钮后,在" + timeMax + "秒内朗读以下文字:");
        // The statement text comes from CloudRoomUtils and is shown for the user to read aloud
        // during recording.
        String stateContent = CloudRoomUtils.getInstance().getStateContent();
        state_content.setText(stateContent);
        cancel.setOnClickListener(new back());
        ready_but.setOnClickListener(new ready());
        luzhi_but.setOnClickListener(new luzhi());
        sure_but.setOnClickListener(new sure());
        // Pressing finish while luzhiStatus is true goes through stopRecord, so the timeMin check
        // applies to it as well.
        luzhi_finish.setOnClickListener(new luzhi());
        play.setOnClickListener(new play());

        Log.d(TAG, "初始化页面结束");
    }

    /**
     * 设置底部计算BottomVideoView size值
    */
    private void setBottomVideoViewSize(){

        // The width is fixed at 160dp and the height follows the proportion type. "1" is 16:9
        // upright: at density 2.0, width 320 gives 320*16/9 = 568 after integer division. "3"
        // gives 426. "2" and any other value give a square.
        Log.d(TAG, "【setBottomVideoViewSize】");
        int videoWidth =  dip2px(this,160.0f);

        String videoProportionType =  CloudRoomUtils.getInstance().getVideoProportionType();
        Log.d(TAG,"videoProportionType;" + videoProportionType);

        int videoHeight = 0;
        if(videoProportionType.equals("1")){
            videoHeight = videoWidth*16/9;
        }else if(videoProportionType.equals("2")){
            videoHeight = videoWidth;
        }else if(videoProportionType.equals("3")){
            videoHeight = videoWidth*4/3;
        }else{
            videoHeight = videoWidth;
        }

        VideoUIView bottomView = mSelfGLSV;
        // The cast requires the view to sit in a RelativeLayout. setZOrderMediaOverlay then puts
        // this surface above other media surfaces in the window.
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        lp.height = videoHeight;
        lp.width = videoWidth ;
        Log.d(TAG,"videoWinType;" + CloudRoomUtils.getInstance().getVideoWinType());
        bottomView.setLayoutParams(lp);
        bottomView.setZOrderMediaOverlay(true);
    }


    public static int dip2px(Context context, float dpValue) {
       // Adding 0.5 before the cast rounds to the nearest pixel for positive input: 160dp at
       // density 3.0 gives 480.5, which truncates to 480. At 1.5 it gives 240.5, which also gives
       // 240.
       float scale = context.getResources().getDisplayMetrics().density;
       return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 设置视频大小
     */
    private void setVideoSize()
    {
        // Logs only. Sizing is left to the layout file.
        Log.d(TAG, "【setVideoSize】");
    }


    /**
     * 显示进会中提示框
     */
    final void showEntering()
    {
            // Hidden again by UITool.hideProcessDialog in enterMeetingRslt, whatever the result.
            UITool.showProcessDialog(OneVideoActivity.this, getString(R.string.entering));
    }

    @Override
    protected void onDestroy()
    {
        // A non-null LuZhiTimer means the screen is closing mid-recording, so the timer is
        // cancelled and the local mixer destroyed before the meeting is left and the SDK is logged
        // out.
        super.onDestroy();
        CloudroomVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        CloudroomVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        if (LuZhiTimer != null)                                                             //录制中退出
        {
            stopTimer();
            stopLocalRecord();
        }

        unwatchHeadset();
        CloudroomVideoMeeting.getInstance().exitMeeting();
        CloudroomVideoMgr.getInstance().logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // BACK返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // BACK返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 刷新可观看视频列表
     */
    final void updateWatchVideos()
    {
        // Own video goes to slot 0, and the first other user's video goes to slot 1. Only slot 0
        // is bound to the preview, and null is bound when the user's video is not watchable. With
        // several own videos, the last one wins.
        Log.d(TAG, "【updateWatchVideos】");
        ArrayList<UsrVideoId> videos = CloudroomVideoMeeting.getInstance().getWatchableVideos();
        String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
        UsrVideoId[] videoids = { null, null };
        for (UsrVideoId video : videos)
        {
            if (video.userId.equals(selfId))
            {
                videoids[0] = video;                                                            //自己
            }
            else
            {
                if (videoids[1] == null)
                {
                    videoids[1] = video;                                                        //对方
                }
            }
        }
        mSelfGLSV.setUsrVideoId(videoids[0]);

    }

    /**
     * 获取视频配置
     * @return VideoCfg
     */
    public VideoCfg getVideoCfg()
    {
        Log.d(TAG, "【getVideoCfg】");
        // Starts from the SDK's current config, so fields not set here keep their values. The
        // frame rate is fixed at 12, and maxbps is set to -1.
        VideoCfg cfg = CloudroomVideoMeeting.getInstance().getVideoCfg();
        cfg.maxQuality = mVideoMaxQuality;
        cfg.minQuality = mVideoMinQuality;
        cfg.sizeType = VIDEO_SIZE_TYPE.values()[mVideoSizeIndex];

        Log.d(TAG, "mVideoWHRate:" + mVideoWHRate);
        cfg.fps = 12;
        cfg.maxbps = -1;
        cfg.whRate = mVideoWHRate;
        return cfg;
    }

    /**
     * 控制布局点击事件
     * @param view 控件
     */
    public void onViewClick(View view){
        // Every click, whatever the button, re-arms the five-second MSG_HIDE_OPTION timeout.
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 5 * 1000);
        if (view.getId() == R.id.btn_hangup)                                                //挂断
        {
            new AlertDialog.Builder(OneVideoActivity.this)
            .setTitle("提示")
            .setMessage("请等待见证端挂断。若您强制挂断，后续开户流程需重新视频见证。")
            .setPositiveButton("挂断",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty call id skips the hang-up. On success, hangupCallSuccess exits the
                    // screen.
                    String callId = VideoSDKHelper.getInstance().getCallId();
                    Log.d(TAG, "【onViewClick】手动挂断：" + callId);
                    if (!TextUtils.isEmpty(callId))
                    {
                        CloudroomVideoMgr.getInstance().hangupCall(callId, TAG);
                    }
                }})
            .setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }}).show();
        }
        else if (view.getId() == R.id.btn_mic)                                                //Mic
        {
            String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
            ASTATUS status = CloudroomVideoMeeting.getInstance().getAudioStatus(selfId);
            // AOPENING counts as on, so a press during a pending open closes the mic instead of
            // opening it again.
            if (status == ASTATUS.AOPEN || status == ASTATUS.AOPENING)
            {
                CloudroomVideoMeeting.getInstance().closeMic(selfId);
            }
            else
            {
                CloudroomVideoMeeting.getInstance().openMic(selfId);
            }
        }
        else if (view.getId() == R.id.btn_camera)                                             //Camera
        {
            String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
            VSTATUS status = CloudroomVideoMeeting.getInstance().getVideoStatus(selfId);
            // Same rule for the camera: VOPENING counts as open and is closed.
            if (status == VSTATUS.VOPEN || status == VSTATUS.VOPENING)
            {
                CloudroomVideoMeeting.getInstance().closeVideo(selfId);
            }
            else
            {
                CloudroomVideoMeeting.getInstance().openVideo(selfId);
            }
        }
        else if (view.getId() == R.id.btn_switchcamera)                                       //切换摄像头
        {
            switchCamera();
        }
        else if (view.getId() == R.id.btn_setting)                                            //设置
        {
            mSettingDialog.show();
        }
    }

    /** 切换摄像头 */
    private void switchCamera()
    {
        // Does nothing with zero or one camera. The new default is applied through
        // setDefaultVideo, and defVideoChanged then refreshes the views.
        Log.d(TAG, "【switchCamera】");
        String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
        short videoIdInUse = CloudroomVideoMeeting.getInstance().getDefaultVideo(selfId);
        ArrayList<UsrVideoInfo> videos = CloudroomVideoMeeting.getInstance().getAllVideoInfo(selfId);
        // The camera after the one in use is picked: with ids 1, 2 and 3 and 1 in use it picks 2.
        // If the camera in use is last, or is not found, the first camera is used.
        if (videos.size() > 1)                                                              //可切换
        {
            UsrVideoInfo otherVideo = videos.get(0);
            boolean bInUse = false;
            for (UsrVideoInfo video : videos)
            {
                if (!bInUse)
                {
                    if (video.videoID == videoIdInUse)
                    {
                        bInUse = true;
                    }
                }
                else
                {
                    otherVideo = video;
                    break;
                }
            }
            CloudroomVideoMeeting.getInstance().setDefaultVideo(otherVideo.userId, otherVideo.videoID);
        }
    }

    /////////////////////////////////耳机监听////////////////////////////////////
    /** 耳机监听 */
    private class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            CRLog.debug(TAG, "HeadsetReceiver : " + intent.getAction());
            if (intent.hasExtra("state"))
            {
                // ACTION_HEADSET_PLUG reports state 1 when plugged, so the speaker is turned off
                // only for state 1. Broadcasts without a state extra are ignored. Because the
                // broadcast is sticky, the current state arrives as soon as the receiver is
                // registered.
                int state = intent.getIntExtra("state", 0);
                CRLog.debug(TAG, "HeadsetReceiver state:" + state);
                // 插入耳机时关闭外放
                CloudroomVideoMeeting.getInstance().setSpeakerOut(state != 1);
            }
        }
    }

    // Non-null exactly while the receiver is registered. The null checks in watchHeadset and
    // unwatchHeadset make repeated calls harmless.
    private HeadsetReceiver mHeadsetReceiver            = null;
    /** 监听耳机插拔 */
    final void watchHeadset()
    {
        Log.d(TAG, "【watchHeadset】");
        if (mHeadsetReceiver != null)
        {
            return;
        }
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, intentFilter);
    }

    /* 取消耳机监听 */
    private void unwatchHeadset()
    {
        Log.d(TAG, "【unwatchHeadset】");
        if (mHeadsetReceiver == null)
        {
            return;
        }
        unregisterReceiver(mHeadsetReceiver);
        mHeadsetReceiver = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // The action is read but not used. Returning true consumes the event.
        event.getAction();
        return true;
    }

    /**
     * 刷新云录制内容
     */
    final void updateSvrRecContents()
    {
        // Does nothing unless VideoSDKHelper reports bServer and a server mixer exists, that is,
        // its state is not MIXER_NULL.
        if (!VideoSDKHelper.getInstance().bServer())
        {
            return;
        }
        if (CloudroomVideoMeeting.getInstance().getSvrMixerState() == MIXER_STATE.MIXER_NULL)
        {
            return;
        }

        // The whole layout is rebuilt at RECORD_SIZE and sent under KEY_SVR_REC_MIXERID, the same
        // key startSvrRecord uses.
        ArrayList<MixerCotent> mixerContent=getSvrRecContents(RECORD_SIZE);
        // 更新云录制内容
        HashMap<String,ArrayList<MixerCotent>> mixerContents=new HashMap<String,ArrayList<MixerCotent>>();
        mixerContents.put(KEY_SVR_REC_MIXERID,mixerContent);
        CloudroomVideoMeeting.getInstance().updateSvrMixerContent(mixerContents);
    }


    //获取服务器录制内容
    private ArrayList<MixerCotent> getSvrRecContents(Size dstResolution)
    {
        // A watchable video counts as the user's or the peer's by user id. Other users' videos are
        // ignored, and a later match replaces an earlier one.
        ArrayList<UsrVideoId> videos = CloudroomVideoMeeting.getInstance().getWatchableVideos();
        String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
        String peerUserID = VideoSDKHelper.getInstance().getPeerUserId();

        UsrVideoId selfVideo = null;
        UsrVideoId otherVideo = null;
        for (UsrVideoId video : videos)
        {
            if (video.userId.equals(selfId))
            {
                selfVideo = video;
            }
            else if (video.userId.equals(peerUserID))
            {
                otherVideo = video;
            }
        }

        ArrayList<MixerCotent> svrMixerContents = new ArrayList<MixerCotent>();
        int outWidth = dstResolution.width;
        int outHeight = dstResolution.height;
        // The inset is a quarter of each side. At 864x480 that is 216x120. In portrait the two are
        // swapped to 120x216, and the inset rect becomes (744, 264, 864, 480).
        int scrWidth = outWidth / 4;
        int scrHeight =  outHeight / 4;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int temp = scrWidth;
            scrWidth = scrHeight;
            scrHeight = temp;
        }
        Rect rect = new Rect(0, 0, outWidth, outHeight);

        // When the peer's video exists it fills the frame, and rect is then narrowed so that the
        // user's video is placed in the bottom-right inset. Without a peer, the user's video takes
        // the full frame.
        if (otherVideo != null)
        {
            MixerCotent otherContent = MixerCotent.createVideoContent(peerUserID, otherVideo.videoID, rect);
            otherContent.bKeepAspectRatio = true;
            svrMixerContents.add(otherContent);

            rect = new Rect(outWidth - scrWidth, outHeight - scrHeight, outWidth, outHeight);
        }
        if (selfVideo != null)
        {
            MixerCotent selfContent = MixerCotent.createVideoContent(selfId, selfVideo.videoID, rect);
            selfContent.bKeepAspectRatio = true;
            svrMixerContents.add(selfContent);
        }

        CRLog.debug(TAG, "getSvrRecContents " + svrMixerContents.size());
        //时间戳
        int timestampWidth  =  (outWidth > outHeight ? outHeight : outWidth) / 12;
        int timestampHeight = timestampWidth;
        MixerCotent timestampContent = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP, new Rect(0, 0, timestampWidth * 8, timestampHeight));
        svrMixerContents.add(timestampContent);
        return  svrMixerContents ;
    }

    /**
     * 播放本地文件
     */
    final void playVideo()
    {
        // Without a recorded path nothing happens. Otherwise the live preview and the play icon
        // are hidden while the VideoView plays.
        if (!videoPath.equals("")){
            Log.d(TAG, "【play】开始播放："+videoPath);
            mSelfGLSV.setVisibility(View.INVISIBLE);
            video_videoview_layout.setVisibility(View.VISIBLE);
            play.setVisibility(View.INVISIBLE);
            setVideoView();
        }
    }

    private void setVideoView(){
        // A new MediaController is attached on each play. When playback completes, the play icon
        // comes back.
        video_view.setVideoPath(videoPath);
        MediaController controller = new MediaController(this);
        video_view.setMediaController(controller);
        video_view.requestFocus();
        controller.setVisibility(View.VISIBLE);
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
            }
        });
        video_view.start();
        // Set as soon as playback starts, not when it finishes. The sure listener uses it to skip
        // the review reminder.
        isPlayed = true;
    }

    /**
     * 停止播放文件
     */
    final void stopPlayVideo(){
        try {
            if(video_view != null && play != null){
                // Pauses rather than stops, and shows the play icon again. Any exception is logged
                // and ignored.
                video_view.pause();
                play.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(TAG, "停止播放视频出错："+e.getLocalizedMessage());
        }
    }

    /**
     * 上传录制的文件
     */
    final void uploadVideo()
    {
        // Only the file name of videoPath is matched against the SDK's record file list. Without a
        // match the method returns silently and no spinner is shown.
        File srcFile =new File(videoPath);

        String subFileName = srcFile.getName();
        if (!hasRecordFile(subFileName))
        {
            return;
        }
        Log.d(TAG, "【开始提交视频】");
        progressDialog(OneVideoActivity.this, "正在提交视频,请稍候...");
        // The first ten characters of a name from startLocalRecord are its yyyy-MM-dd part, so
        // files are grouped into one server folder per day.
        String serverPath = "/"+ subFileName.substring(0, 10) + "/" + subFileName;                       //文件服务器的路径
        CloudroomVideoMeeting.getInstance().uploadRecordFile(subFileName, serverPath);
    }

    /** 是否有录像文件 */
    private boolean hasRecordFile(String fileName)
    {
        // Linear scan with exact, case-sensitive equality on fileName. An empty list gives false.
        boolean bHas = false;
        ArrayList<RecordFileShow> recordFiles = CloudroomVideoMeeting.getInstance().getAllRecordFiles();
        for (RecordFileShow file : recordFiles)
        {
            if (fileName.equals(file.fileName))
            {
                bHas = true;
                break;
            }
        }

        return bHas;
    }

    //返回录像页面
    final void backRecord(){
        // Returns to the pre-recording prompt. The record button is put back onto the luzhi
        // listener (stopRecord had moved it to reRecord), and videoPath, isPlayed and luzhiStatus
        // are cleared.
        try {
            stopPlayVideo();
            virtual_box.setVisibility(View.VISIBLE);
            mSelfGLSV.setVisibility(View.VISIBLE);

            bottom_do_prompt.setVisibility(View.VISIBLE);
            video_hushu_layout.setVisibility(View.GONE);
            bottom_do_button.setVisibility(View.GONE);
            bottom_do_luzhifinish.setVisibility(View.GONE);
            
            video_play_layout.setVisibility(View.GONE);
            video_videoview_layout.setVisibility(View.GONE);
            
            sure_but.setVisibility(View.GONE);
            luzhi_but.setVisibility(View.VISIBLE);
            luzhi_but.setText("开始录制");
            luzhi_but.setTextColor(getResources().getColor(R.color.oneVideoWhite));
            luzhi_but.setBackgroundResource(R.drawable.hsobm_cloudroom_buttonbg);
            luzhi_but.setOnClickListener(new luzhi());
            
            video_luzhi_time.setText("");

            //视频文件清空
            videoPath = "";
            isPlayed = false;
            luzhiStatus = false ;
        } catch (Exception e) {
        }
    }

    //开始录制
    private void startRecord()
    {
        // The mixer starts before the views switch, and then the timer starts. Exceptions are
        // swallowed, so a failure partway can leave some panels already switched.
        try
        {
            Log.d(TAG, "【startRecord】点击开始录制");
            startLocalRecord();
            video_hushu_layout.setVisibility(View.VISIBLE);

            bottom_do_luzhifinish.setVisibility(View.VISIBLE);
            bottom_do_button.setVisibility(View.GONE);
            
            bottom_do_prompt.setVisibility(View.GONE);
            video_play_layout.setVisibility(View.GONE);
            video_videoview_layout.setVisibility(View.GONE);

            virtual_box.setVisibility(View.VISIBLE);
            mSelfGLSV.setVisibility(View.VISIBLE);

            video_luzhi_time.setText("");
            current_time.setVisibility(View.VISIBLE);
            startTimer();
            // Cleared after the mixer is created, so a later locMixerOutputInfo for this recording
            // is the only thing that sets it.
            videoPath = "";             //视频文件清空
            luzhi_but.setVisibility(View.GONE);
            sure_but.setVisibility(View.GONE);
            luzhiStatus = true ;
        }
        catch (Exception e)
        {
        }
    }

    //获取录制配置信息
    private MixerCfg getMixerCfg()
    {
        Log.d(TAG, "【getMixerCfg】获取录制配置信息");
        // The index is the distance between the 480 and 256 size ordinals. It picks entries from
        // both the recbps and recsizes arrays, so both arrays must list sizes starting from 256 in
        // enum order.
        int idx = VIDEO_SIZE_TYPE.VSIZE_SZ_480.ordinal() -VIDEO_SIZE_TYPE.VSIZE_SZ_256.ordinal() ;
        String[] recbps = getResources().getStringArray(R.array.recbps);
        int vBps = Integer.parseInt(recbps[idx]);

        MixerCfg mixerCfg=new MixerCfg();
        mixerCfg.frameRate = 12;
        // recbps holds kilobits per second. An entry of "600" would give 600000.
        mixerCfg.bitRate  = vBps * 1000 ;
        mixerCfg.dstResolution =getRecResolution(idx);
        return mixerCfg;
    }

    private Size  getRecResolution(int recSizeIdx)
    {
        String strRecResolution = getResources().getStringArray(R.array.recsizes)[recSizeIdx];
        // The star is escaped because split takes a regex. "640*480" parses to Size(640, 480). An
        // entry without a star throws ArrayIndexOutOfBoundsException.
        String[] value = strRecResolution.split("\\*");
        int width = Integer.parseInt(value[0]);
        int height = Integer.parseInt(value[1]);
        return new Size(width, height);
    }

    //开始本地录制
    private void startLocalRecord()
    {
        Log.d(TAG, "【startLocalRecord】开始本地录制");
        MixerCfg uiCfg = getMixerCfg();
        
        MixerCfg curMixerCfg=new MixerCfg();
        curMixerCfg.defaultQP  = uiCfg.defaultQP;
        curMixerCfg.frameRate  = uiCfg.frameRate;
        curMixerCfg.bitRate    = uiCfg.bitRate;
        curMixerCfg.dstResolution=uiCfg.dstResolution;

        // In portrait the frame is turned upright, so 640x480 becomes 480x640, and the self-help
        // layouts are then computed in that size.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            curMixerCfg.dstResolution = new Size(curMixerCfg.dstResolution.height, curMixerCfg.dstResolution.width);
        }
        MixerOutPutCfg outPutCfg=new MixerOutPutCfg();
        outPutCfg.encryptType=0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());

        outPutCfg.type=MIXER_OUTPUT_TYPE.MIXOT_FILE;
        // Produces FILE_DIR + "yyyy-MM-dd_HH-mm-ss_Android_<meeting id>.mp4". uploadVideo relies
        // on this shape to build the server path.
        String fileName = String.format("%s%s_Android_%d.mp4", FILE_DIR, formatter.format(curDate), VideoSDKHelper.getInstance().getCurMeetId());
        outPutCfg.fileName = fileName;

        ArrayList<MixerCotent> mixerContent=new ArrayList<MixerCotent>();
        if (mServiceMode == ServiceMode.LINGUI_REC)
        {
            mixerContent.addAll(getLinguiMixerCotents(curMixerCfg));
        }
        else
        {
            mixerContent.addAll(getSelfHelpMixerContents(curMixerCfg, false, false));
        }

        CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        // If the mixer or its output cannot be created, the method returns without storing
        // mMixerCfg, and the output callback never supplies a path.
        errCode=CloudroomVideoMeeting.getInstance().createLocMixer(KEY_REC_MIXERID,curMixerCfg,mixerContent);
        if (errCode != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
        {
            CRLog.debug(TAG, "createLocMixer fail");
            return;
        }
        
        ArrayList<MixerOutPutCfg> mixerOutput = new ArrayList<MixerOutPutCfg>();
        mixerOutput.add(outPutCfg);
        errCode=CloudroomVideoMeeting.getInstance().addLocMixerOutput(KEY_REC_MIXERID,mixerOutput);
        if(errCode != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
        {
            CRLog.debug(TAG, "addLocMixerOutput fail");
            return;
        }

        mMixerCfg       = curMixerCfg;
        mMixerOutPutCfg = outPutCfg;
    }

    //停止本地录制
    private void stopLocalRecord()
    {
        Log.d(TAG, "【stopLocalRecord】结束本地录制");
        // Uses the same id as createLocMixer.
        CloudroomVideoMeeting.getInstance().destroyLocMixer(KEY_REC_MIXERID);
    }

    // 获取自助录制混图内容
    private ArrayList<MixerCotent> getSelfHelpMixerContents(MixerCfg mixerCfg, boolean bLueFaceDet, boolean bExpression)
    {
        String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
        int outWidth = mixerCfg.dstResolution.width;
        int outHeight = mixerCfg.dstResolution.height;
        // These quarter sizes are computed but not placed in any rect. Every layer here covers the
        // full frame.
        int scrWidth = outWidth / 4;
        int scrHeight =  outHeight / 4;

        ArrayList<MixerCotent> mixerContents=new ArrayList<MixerCotent>();

        MixerCotent statementContent;
        // The statement layer is a picture only when face detection is requested. startLocalRecord
        // passes false, so the media layer is used.
        if(bLueFaceDet)
        {
            statementContent=MixerCotent.createPicContent(STATEMENT_RES_ID, new Rect(0,0,outWidth,outHeight));
        }
        else
        {
            statementContent=new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_MEDIA,new Rect(0,0,outWidth,outHeight));
        }
        statementContent.bKeepAspectRatio = true;
        mixerContents.add(statementContent);

        Rect rect = new Rect(0, 0, outWidth, outHeight);

        MixerCotent selfContent = MixerCotent.createVideoContent(selfId, CloudroomVideoMeeting.getInstance().getDefaultVideo(selfId), rect);
        selfContent.bKeepAspectRatio = true;
        mixerContents.add(selfContent);

        // For a 480x640 portrait frame: 480/12 = 40, so the timestamp strip is 320x40 at the
        // top-left.
        int timestampWidth  =  (outWidth > outHeight ? outHeight : outWidth) / 12;
        int timestampHeight = timestampWidth;
        MixerCotent timestampContent = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_TIMESTAMP, new Rect(0, 0, timestampWidth * 8, timestampHeight));
        mixerContents.add(timestampContent);

        CRLog.debug(TAG, "MixerCotents size:" + mixerContents.size());
        return  mixerContents;
    }

    //开始远程录制
    private void startSvrRecord()
    {
        Log.d(TAG, "【startSvrRecord】");
        MixerCfg mixerCfg =new MixerCfg();
        mixerCfg.dstResolution=RECORD_SIZE;
        MixerOutPutCfg outPutCfg=new MixerOutPutCfg();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        // Unlike local files, the server file name has no meeting id:
        // "yyyy-MM-dd_HH-mm-ss_Android.mp4".
        String fileName = String.format("%s_Android.mp4", formatter.format(curDate));

        // The day folder comes from the first ten characters, and the same path is used as both
        // the output file name and the upload target while recording.
        String serverPath = "/"+ fileName.substring(0, 10) + "/" + fileName;
        outPutCfg.type=MIXER_OUTPUT_TYPE.MIXOT_FILE;
        outPutCfg.fileName=serverPath;
        outPutCfg.isUploadOnRecording=true;
        outPutCfg.serverPathFileName=serverPath;
        
        ArrayList<MixerCotent> mixerContent = getSvrRecContents(mixerCfg.dstResolution);
        
        // All three maps share KEY_SVR_REC_MIXERID, which updateSvrRecContents and
        // svrMixerStateChanged work against.
        HashMap<String,MixerCfg> mixerCfgs              = new HashMap<String,MixerCfg>();
        mixerCfgs.put(KEY_SVR_REC_MIXERID, mixerCfg);
        
        HashMap<String,ArrayList<MixerOutPutCfg>> mixerOutputs = new HashMap<String, ArrayList<MixerOutPutCfg>>();
        ArrayList<MixerOutPutCfg> outputCfgs = new ArrayList<MixerOutPutCfg>();
        outputCfgs.add(outPutCfg);
        mixerOutputs.put(KEY_SVR_REC_MIXERID, outputCfgs);
        
        HashMap<String,ArrayList<MixerCotent>> mixerContents = new HashMap<String,ArrayList<MixerCotent>>();
        mixerContents.put(KEY_SVR_REC_MIXERID, mixerContent);

        CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        errCode = CloudroomVideoMeeting.getInstance().startSvrMixer(mixerCfgs, mixerContents, mixerOutputs);
        if(errCode != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR){
            Log.d(TAG, "【startSvrRecord】启动云端录制失败：" + errCode);
            CRLog.debug(TAG, "startSvrMixer fail, errCode:" + errCode);
            return;
        }else{
            Log.d(TAG, "【startSvrRecord】启动云端录制成功：" + errCode);
        }
    }


    private void stopSvrRecord()
    {
        CloudroomVideoMeeting.getInstance().stopSvrRecording();
    }

    //获取临柜录制混图内容
    private  ArrayList<MixerCotent>  getLinguiMixerCotents(MixerCfg cfg)
    {
        // For LINGUI_REC mode, only the user's default camera is placed, filling the frame. There
        // is no statement layer and no timestamp.
        ArrayList<MixerCotent> mixerContents=new ArrayList<MixerCotent>();
        int outWidth = cfg.dstResolution.width;
        int outHeight = cfg.dstResolution.height;

        Rect rect = new Rect(0, 0, outWidth, outHeight);

        String selfId = CloudroomVideoMeeting.getInstance().getMyUserID();
        MixerCotent selfContent = MixerCotent.createVideoContent(selfId, CloudroomVideoMeeting.getInstance().getDefaultVideo(selfId), rect);
        selfContent.bKeepAspectRatio = true;
        mixerContents.add(selfContent);

        CRLog.debug(TAG, "MixerCotents size:" + mixerContents.size());
        return  mixerContents;
    }

    /**
     * 弹出提示
    */
    public static  void showToast(Context context, String toast_string ) {
         // The context is used only when the toast is first created. Later calls reuse it and only
         // change the text and duration.
         if (toast == null) {
                 toast = Toast.makeText(context, toast_string,
                                 Toast.LENGTH_LONG);
         } else {
                 toast.setText(toast_string);
                 toast.setDuration(Toast.LENGTH_LONG);
         }
         toast.setGravity(Gravity.CENTER, 0, 0);
         toast.show();
    }

    //结束录制
    final void stopRecord(){
        try {
            // If the minimum is not reached, nothing is stopped: the toast shows, and the timer
            // and mixer keep running. With timeMin 10, a stop at 00:07 gives 7 < 10 and is
            // refused.
            timeCount = hour * 60 + second ;
            if(timeCount < timeMin){
                showToast(getApplicationContext(), "录制时间不能少于" + timeMin + "秒");
            }else{

                current_time.setVisibility(View.GONE);
                // The mixer is destroyed before the timer stops. The record button is then
                // switched to reRecord, so the next press discards the take.
                stopLocalRecord();    //停止录像
                luzhi_but.setText("重新录制");
                luzhi_but.setTextColor(getResources().getColor(R.color.oneVideoRed));
                luzhi_but.setBackgroundResource(R.drawable.hsobm_cloudroom_buttonbg2);
                luzhi_but.setOnClickListener(new reRecord());

                stopTimer();
                video_hushu_layout.setVisibility(View.INVISIBLE);

                bottom_do_button.setVisibility(View.VISIBLE);
                luzhi_but.setVisibility(View.VISIBLE);
                bottom_do_luzhifinish.setVisibility(View.GONE);

                luzhiStatus = false ;
                isPlayed = false;
                // Both callers run on the main thread, so this block runs after stopRecord
                // returns. It swaps the live preview for the playback panel and shows both record
                // and submit buttons.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        virtual_box.setVisibility(View.GONE);
                        mSelfGLSV.setVisibility(View.GONE);

                        video_play_layout.setVisibility(View.VISIBLE);
                        luzhi_but.setVisibility(View.VISIBLE);
                        sure_but.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    //开启计时器
    private void startTimer(){
        // The counters are reset before any old timer is cancelled, so a restart always counts
        // from 00:00.
        hour = 0 ;
        second = 0 ;

        if(LuZhiTimer != null){
            LuZhiTimer.cancel();  //终止Timer
            LuZhiTimer = null;
        }
        if (LuZhiTimer == null) {
           LuZhiTimer = new Timer();
           // The task runs on the Timer's own thread, where the counters are updated before the
           // display is posted to the UI thread. First run after 1 s, then every 1 s. After 60
           // ticks, second goes from 59 to 0 and hour becomes 1.
           LuZhiTimer.schedule(new TimerTask() {
                 @Override
                 public void run() {
                    if(second == 59){
                        hour++;
                        second = 0 ;
                    }else{
                        second++;
                    }
                    runOnUiThread(luZhirunnable);
                 }
           }, 1000, 1000);
        }
    }

    private void stopTimer(){
        // Cancel stops future runs. The counters are zeroed after stopRecord has already used them
        // for its minimum check.
        LuZhiTimer.cancel();  //终止Timer
        LuZhiTimer = null;
        hour = 0 ;
        second = 0 ;
    }

    // Created during construction on the main thread, so its messages are handled on the main
    // looper.
    Handler handlerFinish = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int type = msg.what;
            // The upload callbacks post here so dialog and finish run on the main thread, and both
            // outcomes close the screen.
            switch (type) {
                case UPLOAD_VIDEO_FAILED:
                    closeProgressDialog();
                    // On failure a retry toast is shown, but the screen still finishes, just as on
                    // success.
                    Toast.makeText(OneVideoActivity.this,getString(R.string.upload_video_error_please_retry),Toast.LENGTH_LONG).show();
                    OneVideoActivity.this.finish();
                    break;
                case UPLOAD_VIDEO_SUCCESS:
                    closeProgressDialog();
                    OneVideoActivity.this.finish();
                    break;
            }
        }

    };

    /**
     * 等待框
     *
     */
    public void progressDialog(Activity activity,
        CharSequence message) {

        try {
            // Setting the field to null does not dismiss an earlier dialog. A fresh,
            // non-cancellable spinner is always created and shown.
            if (m_pDialog != null) {
                m_pDialog = null;
            }


            m_pDialog = new ProgressDialog(activity);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_pDialog.setMessage(message);
            m_pDialog.setIndeterminate(false);
            m_pDialog.setCancelable(false);
            m_pDialog.show();
        }catch (Exception e){
            Log.d(TAG,"【OneVideoManager progressDialog】error catch:"+e.getLocalizedMessage());
        }
    }

    /**
     * 关闭等待框
     */
    public void closeProgressDialog() {
        try {
            // Dismisses the dialog but keeps the reference. Exceptions from dismiss are logged and
            // ignored.
            if (m_pDialog != null) {
                m_pDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG,"【OneVideoManager closeProgressDialog】error catch");
        }
    }
    
    //退出
    class back implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.d(TAG, "【back】退出录制页面");
            try {
                String msg = "";
                // The wording depends on whether a recorded path exists. Exiting reports the
                // cancel to the JS bridge and finishes, and onDestroy then stops any running
                // recording.
                if(videoPath != null && !videoPath.equals("")){
                    msg = "视频未提交,是否放弃提交并退出？";
                }else{
                    msg = "视频录制未完成，是否放弃录制并退出？";
                }
                new AlertDialog.Builder(OneVideoActivity.this)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("退出",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        luzhiStatus = false;
                        CloudRoomJSAPI.getInstance().callJSFunc("0","取消录制视频",4);
                        finish();
                    }})
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }}).show();

            } catch (Exception e) {
            }
        }
    }

    //重新录制
    class reRecord implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Attached to the record button by stopRecord. It discards the current take by
            // returning to the prompt state.
            Log.d(TAG, "【reRecord】重新录制");
            backRecord();
        }
    }

    //确定上传视频
    class sure implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.d(TAG, "【sure】提交视频");
            try {
                // Submission needs a recorded path. If the user has already played the video, it
                // uploads at once. Otherwise a dialog offers playback first or uploading anyway.
                if(videoPath.equals("")){
                    showToast(OneVideoActivity.this, "视频未录制完成，请先录制视频。");
                }else{

                    if (isPlayed)
                    {
                        stopPlayVideo();
                        uploadVideo();
                    }
                    else
                    {
                        new AlertDialog.Builder(OneVideoActivity.this)
                        .setTitle("提示")
                        .setMessage("为避免审核被驳回，强烈建议您回放视频之后再上传。并请确认视频中头像完整入镜、规定文字完整朗读。")
                        .setCancelable(false)
                        .setPositiveButton("回放视频",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                playVideo();
                            }})
                        .setNegativeButton("坚持上传", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopPlayVideo();
                                uploadVideo();
                            }}).show();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "视频上传异常");
            }
        }
    }

    //播放
    class play implements View.OnClickListener{
        @Override
        public void onClick(View v) {
                // Playback goes through playVideo, which ignores the press when no path is set.
                Log.d(TAG, "【play】播放");
                playVideo();
        }
    }

    //录制 、停止
    class luzhi implements View.OnClickListener{
        @Override
        public void onClick(View v) {
                // luzhiStatus decides the action: true stops (subject to timeMin), false starts a
                // new recording.
                Log.d(TAG, "【luzhi】录制："+luzhiStatus);
                if(luzhiStatus){
                        stopRecord();
                }else{
                        startRecord();
                }
        }
    }

    //我已放置好头像
    class ready implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Moves from the positioning prompt to the screen with the record button and statement
            // text.
            Log.d(TAG, "【ready】我已放置好头像，继续");
            video_hushu_layout.setVisibility(View.VISIBLE);
            bottom_do_button.setVisibility(View.VISIBLE);
            bottom_do_prompt.setVisibility(View.GONE);
        }
    }
}
