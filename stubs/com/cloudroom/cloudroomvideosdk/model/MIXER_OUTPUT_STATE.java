/*
 * Stand-in for the video meeting SDK (not served): the state of a mixer's output.
 */
package com.cloudroom.cloudroomvideosdk.model;

public enum MIXER_OUTPUT_STATE {
    OUTPUT_CLOSED, OUTPUT_ERR
}
