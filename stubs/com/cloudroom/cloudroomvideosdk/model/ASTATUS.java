/*
 * Stand-in for the video meeting SDK (not served): a member's microphone state.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum ASTATUS {
    ACLOSE, AOPEN, AOPENING
}
