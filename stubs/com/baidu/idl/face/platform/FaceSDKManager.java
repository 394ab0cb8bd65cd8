/*
 * Stand-in for the baidu face SDK (not served; its engine is native). Its licence check stays in
 * force: no licence exists here, so initialize refuses it and the SDK stays uninitialised.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.facesdk.FaceTracker;

public class FaceSDKManager {
    private static final FaceSDKManager instance = new FaceSDKManager();
    private FaceConfig config = new FaceConfig();
    private final FaceTracker tracker = new FaceTracker();
    boolean initialized;

    public static FaceSDKManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        initialized = false;
        Log.e("FaceSDKManager", "licence " + licenseId + " (" + licenseFileName + ") refused: no licence is installed");
    }

    public FaceConfig getFaceConfig() {
        return config;
    }

    public void setFaceConfig(FaceConfig config) {
        this.config = config;
    }

    public FaceTracker getFaceTracker() {
        return tracker;
    }
}
