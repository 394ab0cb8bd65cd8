/*
 * Stand-in for the webank face SDK (not served): the liveness modes.
 */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode { ACT }
}
