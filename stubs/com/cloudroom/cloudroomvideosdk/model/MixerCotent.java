/*
 * Stand-in for the video meeting SDK (not served): one layer of a mixer's picture.
 */
package com.cloudroom.cloudroomvideosdk.model;

import android.graphics.Rect;

public class MixerCotent {
    public MIXER_VCONTENT_TYPE type;
    public Rect rect;
    public String userId;
    public short videoID;
    public String resId;
    public boolean bKeepAspectRatio;

    public MixerCotent(MIXER_VCONTENT_TYPE type, Rect rect) {
        this.type = type;
        this.rect = rect;
    }

    public static MixerCotent createVideoContent(String userId, short videoID, Rect rect) {
        MixerCotent content = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_VIDEO, rect);
        content.userId = userId;
        content.videoID = videoID;
        return content;
    }

    public static MixerCotent createPicContent(String resId, Rect rect) {
        MixerCotent content = new MixerCotent(MIXER_VCONTENT_TYPE.MIXVTP_PIC, rect);
        content.resId = resId;
        return content;
    }
}
