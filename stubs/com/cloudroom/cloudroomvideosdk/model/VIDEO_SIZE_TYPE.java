/*
 * Stand-in for the video meeting SDK (not served): video sizes, smallest first (R.array.recsizes and recbps start at VSIZE_SZ_256).
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum VIDEO_SIZE_TYPE {
    VSIZE_SZ_128, VSIZE_SZ_256, VSIZE_SZ_360, VSIZE_SZ_480, VSIZE_SZ_720, VSIZE_SZ_1080
}
