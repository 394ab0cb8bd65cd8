/*
 * Stand-in for the video meeting SDK (not served): a member's camera with its name.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class UsrVideoInfo extends UsrVideoId {
    public String videoName;

    public UsrVideoInfo(String userId, short videoID, String videoName) {
        super(userId, videoID);
        this.videoName = videoName;
    }
}
