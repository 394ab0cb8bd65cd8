/*
 * Stand-in for the video meeting SDK (not served): a meeting to call another party into.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class MeetInfo {
    public int ID;
    public String pswd;
}
