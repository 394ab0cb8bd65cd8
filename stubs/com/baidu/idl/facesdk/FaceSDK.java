/*
 * Stand-in for the baidu face SDK (not served): image types of the native engine.
 */
package com.baidu.idl.facesdk;

public class FaceSDK {
    public enum ImgType { ARGB }
}
