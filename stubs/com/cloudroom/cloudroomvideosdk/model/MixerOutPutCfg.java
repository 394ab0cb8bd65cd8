/*
 * Stand-in for the video meeting SDK (not served): where a mixer writes.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class MixerOutPutCfg {
    public MIXER_OUTPUT_TYPE type = MIXER_OUTPUT_TYPE.MIXOT_FILE;
    public String fileName;
    public int encryptType;
    public boolean isUploadOnRecording;
    public String serverPathFileName;
}
