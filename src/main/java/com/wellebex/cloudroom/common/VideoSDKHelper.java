/*
 * Wraps the meeting SDK singletons behind one lazily created helper. Its constructor registers the
 * SDK callbacks once. The id of a successful multi-party call and the last user who entered the
 * meeting are filled in only after the SDK reports them, and their getters return null until then.
 */
package com.wellebex.cloudroom.common;

import android.widget.Toast;

import com.cloudroom.cloudroomvideosdk.CRMeetingCallback;
import com.cloudroom.cloudroomvideosdk.CRMgrCallback;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.wellebex.common.config.HsConfiguration;

import org.syvarel.hybridx.HybridApplication;

/**
 * The app's side of the meeting SDK: enters meetings as the configured user, keeps the current
 * call and the peer, and shows the SDK's messages.
 */
public class VideoSDKHelper {
    private static VideoSDKHelper instance;
    private String callId;
    private String peerUserId;

    /**
     * synchronized so that two threads cannot build two helpers and register the callbacks twice.
     */
    public static synchronized VideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new VideoSDKHelper();
        }
        return instance;
    }

    private VideoSDKHelper() {
        CloudroomVideoMgr.getInstance().registerCallback(new CRMgrCallback() {
            @Override
            public void callMorePartyRslt(String id, CRVIDEOSDK_ERR_DEF err, String cookie) {
                // A failed call leaves the previous id in place.
                if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                    callId = id;
                }
            }
        });
        CloudroomVideoMeeting.getInstance().registerCallback(new CRMeetingCallback() {
            @Override
            public void userEnterMeeting(String userId) {
                // Every entering user overwrites this, so it holds the most recent one.
                // setPeerUserId can also replace it directly.
                peerUserId = userId;
            }
        });
    }

    public void enterMeeting(int meetId, String password) {
        CloudroomVideoMeeting.getInstance().enterMeeting(meetId, password, getLoginUserID(), getLoginUserID());
    }

    public String getLoginUserID() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("cloudroom_user_id");
    }

    public int getCurMeetId() {
        return CloudroomVideoMeeting.getInstance().getCurMeetId();
    }

    public String getCallId() {
        return callId;
    }

    public String getPeerUserId() {
        return peerUserId;
    }

    public void setPeerUserId(String peerUserId) {
        this.peerUserId = peerUserId;
    }

    /** Recording on the meeting server instead of this device (setting cloudroom_server_record). */
    public boolean bServer() {
        // getBoolean reads a missing key as false, so recording on the device is the default.
        return HsConfiguration.getInstance().getParamConfig().getBoolean("cloudroom_server_record");
    }

    public void showToast(int resId, Object... args) {
        // args fill the format placeholders of the string resource.
        Toast.makeText(HybridApplication.getAppContext(), HybridApplication.getAppContext().getString(resId, args), Toast.LENGTH_SHORT).show();
    }
}
