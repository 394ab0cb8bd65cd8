/*
 * Stand-in for the video meeting SDK (not served): what became of a mixer's output.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class MixerOutputInfo {
    public MIXER_OUTPUT_STATE state;
    public int errCode;

    public MixerOutputInfo(MIXER_OUTPUT_STATE state, int errCode) {
        this.state = state;
        this.errCode = errCode;
    }
}
