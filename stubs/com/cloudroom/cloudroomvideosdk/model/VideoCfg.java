/*
 * Stand-in for the video meeting SDK (not served): the settings of the own camera's stream.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class VideoCfg {
    public VIDEO_SIZE_TYPE sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360;
    public int fps = 15;
    public int maxbps = -1;
    public int minQuality = 22;
    public int maxQuality = 36;
    public int whRate = 0;
}
