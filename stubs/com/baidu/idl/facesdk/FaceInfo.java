/*
 * Stand-in for the baidu face SDK (not served): a tracked face.
 */
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int mWidth;
    public int mCenter_x;
    public int mCenter_y;
}
