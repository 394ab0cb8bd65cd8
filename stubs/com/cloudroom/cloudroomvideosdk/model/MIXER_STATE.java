/*
 * Stand-in for the video meeting SDK (not served): the state of a mixer.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum MIXER_STATE {
    MIXER_NULL, MIXER_RUNNING
}
