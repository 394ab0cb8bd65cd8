/*
 * Stand-in for the video meeting SDK (not served): one camera of one member.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class UsrVideoId {
    public String userId;
    public short videoID;

    public UsrVideoId(String userId, short videoID) {
        this.userId = userId;
        this.videoID = videoID;
    }
}
