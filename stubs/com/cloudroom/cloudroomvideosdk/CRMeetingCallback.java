/*
 * Stand-in for the video meeting SDK (not served): what the meeting tells its listeners, on the
 * main thread. Each event does nothing unless overridden.
 */
package com.cloudroom.cloudroomvideosdk;

import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MIXER_STATE;
import com.cloudroom.cloudroomvideosdk.model.MixerOutputInfo;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;

public abstract class CRMeetingCallback {
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {}

    public void meetingDropped() {}

    public void meetingStopped() {}

    public void micEnergyUpdate(String userId, int uiMicIndex, int energy) {}

    public void audioDevChanged() {}

    public void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus) {}

    public void defVideoChanged(String userId, short videoID) {}

    public void openVideoRslt(String userId, boolean success) {}

    public void userEnterMeeting(String userId) {}

    public void userLeftMeeting(String userId) {}

    public void videoDevChanged(String deviceId) {}

    public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus) {}

    public void svrMixerOutputInfo(MixerOutputInfo info) {}

    public void svrMixerStateChanged(String operatorId, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err) {}

    public void locMixerOutputInfo(String mixerId, String path, MixerOutputInfo info) {}

    public void locMixerStateChanged(String mixerId, MIXER_STATE state) {}

    public void uploadRecordFileSuccess(String fileName, String serverPath) {}

    public void uploadRecordFileErr(String fileName, int errCode) {}
}
