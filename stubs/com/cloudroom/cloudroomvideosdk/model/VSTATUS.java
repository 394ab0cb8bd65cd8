/*
 * Stand-in for the video meeting SDK (not served): a member's camera state.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum VSTATUS {
    VCLOSE, VOPEN, VOPENING
}
