/*
 * Stand-in for the video meeting SDK (not served): where a mixer writes.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum MIXER_OUTPUT_TYPE {
    MIXOT_FILE
}
