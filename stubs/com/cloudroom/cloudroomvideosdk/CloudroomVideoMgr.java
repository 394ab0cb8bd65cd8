/*
 * Stand-in for the video meeting SDK's call service (not served; the meeting service itself
 * cannot be had here). Calls to another party are accepted at once; hanging up ends them. The
 * remote agent has no device here, so a run plays it through remoteHangup and remoteCmdData,
 * which deliver what the agent's side would send.
 */
package com.cloudroom.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.INVITE_STATUS;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudroomVideoMgr {
    private static final CloudroomVideoMgr instance = new CloudroomVideoMgr();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CRMgrCallback> callbacks = new ArrayList<>();
    private int calls;
    private String callId;
    private String calledUser;

    public static CloudroomVideoMgr getInstance() {
        return instance;
    }

    public void registerCallback(CRMgrCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CRMgrCallback callback) {
        callbacks.remove(callback);
    }

    private void each(java.util.function.Consumer<CRMgrCallback> event) {
        main.post(() -> {
            for (CRMgrCallback callback : new ArrayList<>(callbacks)) {
                event.accept(callback);
            }
        });
    }

    /** Calls userId into the meeting; it accepts and joins the meeting. */
    public void callMoreParty(String userId, MeetInfo meetInfo, String usrExtDat, String cookie) {
        final String id = "call-" + (++calls);
        if (CloudroomVideoMeeting.getInstance().getCurMeetId() != meetInfo.ID) {
            each(callback -> callback.callMorePartyRslt(id, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOTINMEETING, cookie));
            return;
        }
        callId = id;
        calledUser = userId;
        each(callback -> callback.callMorePartyRslt(id, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, cookie));
        each(callback -> callback.notifyCallMorePartyStatus(id, INVITE_STATUS.INVITE_ACCEPTED));
        CloudroomVideoMeeting.getInstance().memberJoined(userId);
    }

    public void hangupCall(String callId, String cookie) {
        if (callId == null || !callId.equals(this.callId)) {
            each(callback -> callback.hangupCallFail(callId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOTINMEETING, cookie));
            return;
        }
        this.callId = null;
        CloudroomVideoMeeting.getInstance().memberLeft(calledUser);
        each(callback -> callback.hangupCallSuccess(callId, cookie));
    }

    public void logout() {
        callId = null;
    }

    /** The remote agent hangs up the call. */
    public void remoteHangup() {
        final String id = callId;
        callId = null;
        CloudroomVideoMeeting.getInstance().memberLeft(calledUser);
        each(callback -> callback.notifyCallHungup(id, ""));
    }

    /** The remote agent sends command data. */
    public void remoteCmdData(String data) {
        each(callback -> callback.notifyCmdData(calledUser, data));
    }
}
