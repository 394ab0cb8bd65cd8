/*
 * Stand-in for the video meeting SDK (not served): error codes.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR, CRVIDEOSDK_MEETNOTEXIST, CRVIDEOSDK_NOTINMEETING
}
