/*
 * Stand-in for the video meeting SDK's meeting (not served; the meeting service, cameras and
 * encoder cannot be had here). It keeps the meeting's members and their microphone and camera
 * states (this device has a back and a front camera), answers on the main thread, and runs the
 * local mixer: destroying it writes its output file (no frames: there is no camera), lists it in
 * getAllRecordFiles and reports it through locMixerOutputInfo. An upload succeeds for a listed
 * file that still exists, else it reports an error.
 */
package com.cloudroom.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;

import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MIXER_OUTPUT_STATE;
import com.cloudroom.cloudroomvideosdk.model.MIXER_STATE;
import com.cloudroom.cloudroomvideosdk.model.MemberInfo;
import com.cloudroom.cloudroomvideosdk.model.MixerCfg;
import com.cloudroom.cloudroomvideosdk.model.MixerCotent;
import com.cloudroom.cloudroomvideosdk.model.MixerOutPutCfg;
import com.cloudroom.cloudroomvideosdk.model.MixerOutputInfo;
import com.cloudroom.cloudroomvideosdk.model.RecordFileShow;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class CloudroomVideoMeeting {
    private static final CloudroomVideoMeeting instance = new CloudroomVideoMeeting();
    private static final short BACK_CAMERA = 1;
    private static final short FRONT_CAMERA = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CRMeetingCallback> callbacks = new ArrayList<>();
    private final Map<String, ASTATUS> audio = new LinkedHashMap<>();
    private final Map<String, VSTATUS> video = new LinkedHashMap<>();
    private final Map<String, Short> defaultVideo = new HashMap<>();
    private final Map<String, List<MixerOutPutCfg>> locMixers = new HashMap<>();
    private final ArrayList<RecordFileShow> recordFiles = new ArrayList<>();
    private VideoCfg videoCfg = new VideoCfg();
    private MIXER_STATE svrMixerState = MIXER_STATE.MIXER_NULL;
    private int meetId;
    private String myUserId;

    public static CloudroomVideoMeeting getInstance() {
        return instance;
    }

    public void registerCallback(CRMeetingCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CRMeetingCallback callback) {
        callbacks.remove(callback);
    }

    private void each(Consumer<CRMeetingCallback> event) {
        main.post(() -> {
            for (CRMeetingCallback callback : new ArrayList<>(callbacks)) {
                event.accept(callback);
            }
        });
    }

    public void enterMeeting(int meetId, String password, String userId, String nickName) {
        if (meetId <= 0 || password == null) {
            each(callback -> callback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST));
            return;
        }
        this.meetId = meetId;
        this.myUserId = userId;
        memberJoined(userId);
        audio.put(userId, ASTATUS.ACLOSE);
        video.put(userId, VSTATUS.VCLOSE);
        defaultVideo.put(userId, BACK_CAMERA);
        // A meeting server answers after the work the caller has already queued.
        main.post(() -> each(callback -> callback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)));
    }

    public int getCurMeetId() {
        return meetId;
    }

    public void exitMeeting() {
        meetId = 0;
        audio.clear();
        video.clear();
        locMixers.clear();
    }

    public String getMyUserID() {
        return myUserId;
    }

    /** Another member joins with microphone and camera on. */
    void memberJoined(String userId) {
        audio.put(userId, ASTATUS.AOPEN);
        video.put(userId, VSTATUS.VOPEN);
        defaultVideo.put(userId, BACK_CAMERA);
        if (!userId.equals(myUserId)) {
            each(callback -> callback.userEnterMeeting(userId));
        }
    }

    void memberLeft(String userId) {
        if (userId != null && audio.remove(userId) != null) {
            video.remove(userId);
            each(callback -> callback.userLeftMeeting(userId));
        }
    }

    public ArrayList<MemberInfo> getAllMembers() {
        ArrayList<MemberInfo> members = new ArrayList<>();
        for (String userId : audio.keySet()) {
            members.add(new MemberInfo(userId));
        }
        return members;
    }

    public ArrayList<UsrVideoInfo> getAllVideoInfo(String userId) {
        ArrayList<UsrVideoInfo> cameras = new ArrayList<>();
        if (userId != null && userId.equals(myUserId)) {
            cameras.add(new UsrVideoInfo(userId, BACK_CAMERA, "BACK camera"));
            cameras.add(new UsrVideoInfo(userId, FRONT_CAMERA, "FRONT camera"));
        } else if (video.containsKey(userId)) {
            cameras.add(new UsrVideoInfo(userId, BACK_CAMERA, "camera"));
        }
        return cameras;
    }

    public short getDefaultVideo(String userId) {
        Short id = defaultVideo.get(userId);
        return id == null ? 0 : id;
    }

    public void setDefaultVideo(String userId, short videoId) {
        defaultVideo.put(userId, videoId);
        each(callback -> callback.defVideoChanged(userId, videoId));
    }

    public ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> videos = new ArrayList<>();
        for (Map.Entry<String, VSTATUS> member : video.entrySet()) {
            if (member.getValue() == VSTATUS.VOPEN) {
                videos.add(new UsrVideoId(member.getKey(), getDefaultVideo(member.getKey())));
            }
        }
        return videos;
    }

    public ASTATUS getAudioStatus(String userId) {
        return audio.get(userId);
    }

    public VSTATUS getVideoStatus(String userId) {
        return video.get(userId);
    }

    public void openMic(String userId) {
        setAudio(userId, ASTATUS.AOPEN);
    }

    public void closeMic(String userId) {
        setAudio(userId, ASTATUS.ACLOSE);
    }

    private void setAudio(String userId, ASTATUS status) {
        ASTATUS old = audio.put(userId, status);
        each(callback -> callback.audioStatusChanged(userId, old, status));
    }

    public void openVideo(String userId) {
        setVideo(userId, VSTATUS.VOPEN);
        each(callback -> callback.openVideoRslt(userId, true));
    }

    public void closeVideo(String userId) {
        setVideo(userId, VSTATUS.VCLOSE);
    }

    private void setVideo(String userId, VSTATUS status) {
        VSTATUS old = video.put(userId, status);
        each(callback -> callback.videoStatusChanged(userId, old, status));
    }

    public VideoCfg getVideoCfg() {
        return videoCfg;
    }

    public void setVideoCfg(VideoCfg cfg) {
        videoCfg = cfg;
    }

    /** Routes the sound to the speaker or the earpiece; this device has no audio to route. */
    public void setSpeakerOut(boolean speakerOut) {
    }

    public CRVIDEOSDK_ERR_DEF createLocMixer(String mixerId, MixerCfg cfg, ArrayList<MixerCotent> contents) {
        if (meetId == 0) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOTINMEETING;
        }
        locMixers.put(mixerId, new ArrayList<>());
        each(callback -> callback.locMixerStateChanged(mixerId, MIXER_STATE.MIXER_RUNNING));
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public CRVIDEOSDK_ERR_DEF addLocMixerOutput(String mixerId, ArrayList<MixerOutPutCfg> outputs) {
        List<MixerOutPutCfg> mixer = locMixers.get(mixerId);
        if (mixer == null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOTINMEETING;
        }
        mixer.addAll(outputs);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public void destroyLocMixer(String mixerId) {
        List<MixerOutPutCfg> outputs = locMixers.remove(mixerId);
        if (outputs == null) {
            return;
        }
        for (MixerOutPutCfg output : outputs) {
            File file = new File(output.fileName);
            boolean written;
            try {
                file.getParentFile().mkdirs();
                written = file.exists() || file.createNewFile();
            } catch (IOException e) {
                written = false;
            }
            MixerOutputInfo info = new MixerOutputInfo(written ? MIXER_OUTPUT_STATE.OUTPUT_CLOSED : MIXER_OUTPUT_STATE.OUTPUT_ERR, written ? 0 : -1);
            if (written) {
                recordFiles.add(new RecordFileShow(file.getName(), file.getAbsolutePath()));
            }
            each(callback -> callback.locMixerOutputInfo(mixerId, file.getAbsolutePath(), info));
        }
        each(callback -> callback.locMixerStateChanged(mixerId, MIXER_STATE.MIXER_NULL));
    }

    public ArrayList<RecordFileShow> getAllRecordFiles() {
        return new ArrayList<>(recordFiles);
    }

    public void uploadRecordFile(String fileName, String serverPath) {
        for (RecordFileShow record : recordFiles) {
            if (record.fileName.equals(fileName) && new File(record.path).isFile()) {
                each(callback -> callback.uploadRecordFileSuccess(fileName, serverPath));
                return;
            }
        }
        each(callback -> callback.uploadRecordFileErr(fileName, -1));
    }

    public MIXER_STATE getSvrMixerState() {
        return svrMixerState;
    }

    public CRVIDEOSDK_ERR_DEF startSvrMixer(HashMap<String, MixerCfg> cfgs, HashMap<String, ArrayList<MixerCotent>> contents,
                                           HashMap<String, ArrayList<MixerOutPutCfg>> outputs) {
        if (meetId == 0) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOTINMEETING;
        }
        svrMixerState = MIXER_STATE.MIXER_RUNNING;
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    public void updateSvrMixerContent(HashMap<String, ArrayList<MixerCotent>> contents) {
    }

    public void stopSvrRecording() {
        svrMixerState = MIXER_STATE.MIXER_NULL;
    }
}
