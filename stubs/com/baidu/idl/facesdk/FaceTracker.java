/*
 * Stand-in for the baidu face SDK's native face tracker (not served, and unlicensed here): it
 * finds no faces, so callers keep the whole image.
 */
package com.baidu.idl.facesdk;

public class FaceTracker {
    public enum ActionType { RECOGNIZE }

    public void clearTrackedFaces() {
    }

    public int prepare_data_for_verify(int[] argb, int height, int width, int imgType, int actionType) {
        return -1;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return null;
    }
}
