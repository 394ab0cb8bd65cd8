/*
 * Stand-in for the video meeting SDK (not served): what the call service tells its listeners, on
 * the main thread. Each event does nothing unless overridden.
 */
package com.cloudroom.cloudroomvideosdk;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.INVITE_STATUS;

public abstract class CRMgrCallback {
    public void hangupCallSuccess(String callId, String cookie) {}

    public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {}

    public void notifyCallHungup(String callId, String usrExtDat) {}

    public void callMorePartyRslt(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {}

    public void notifyCallMorePartyStatus(String callId, INVITE_STATUS status) {}

    public void notifyCmdData(String sourceUserId, String data) {}

    public void notifyBufferData(String sourceUserId, String data) {}
}
