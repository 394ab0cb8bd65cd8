/*
 * Stand-in for the video meeting SDK (not served): a recording on this device.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class RecordFileShow {
    public String fileName;
    public String path;

    public RecordFileShow(String fileName, String path) {
        this.fileName = fileName;
        this.path = path;
    }
}
