/*
 * Stand-in for the video meeting SDK (not served): a width and height in pixels.
 */
package com.cloudroom.cloudroomvideosdk.model;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
