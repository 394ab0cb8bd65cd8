/*
 * Stand-in for the video meeting SDK (not served): a member of the meeting.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class MemberInfo {
    public String userId;

    public MemberInfo(String userId) {
        this.userId = userId;
    }
}
