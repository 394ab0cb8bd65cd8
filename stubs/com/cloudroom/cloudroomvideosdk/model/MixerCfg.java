/*
 * Stand-in for the video meeting SDK (not served): a mixer's output picture and rate.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class MixerCfg {
    public int defaultQP = 28;
    public int frameRate = 15;
    public int bitRate = 500000;
    public Size dstResolution = new Size(640, 360);
}
