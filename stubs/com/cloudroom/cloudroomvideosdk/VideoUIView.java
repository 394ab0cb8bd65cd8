/*
 * Stand-in for the video meeting SDK (not served): the surface that shows a member's camera.
 * With no camera behind it, it shows nothing but keeps whose video it was given.
 */
package com.cloudroom.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;

public class VideoUIView extends SurfaceView {
    private UsrVideoId usrVideoId;

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the id here, and no video is drawn, unlike the SDK's view.
     */
    public void setUsrVideoId(UsrVideoId usrVideoId) {
        this.usrVideoId = usrVideoId;
    }

    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }
}
