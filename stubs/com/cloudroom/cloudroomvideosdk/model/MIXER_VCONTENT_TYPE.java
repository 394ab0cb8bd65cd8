/*
 * Stand-in for the video meeting SDK (not served): what a mixer layer shows.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum MIXER_VCONTENT_TYPE {
    MIXVTP_VIDEO, MIXVTP_PIC, MIXVTP_MEDIA, MIXVTP_TIMESTAMP
}
