/*
 * Stand-in for the baidu face SDK (not served): the liveness and quality settings, kept for the
 * liveness screen.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    float blurness;
    float brightness;
    int cropFace;
    int headPitch;
    int headRoll;
    int headYaw;
    int minFaceSize;
    float notFace;
    float occlusion;
    boolean checkFaceQuality;
    boolean sound;
    List<LivenessTypeEnum> livenessTypes = new ArrayList<>();
    boolean livenessRandom;

    public void setBlurnessValue(float value) { blurness = value; }

    public void setBrightnessValue(float value) { brightness = value; }

    public void setCropFaceValue(int value) { cropFace = value; }

    public void setHeadPitchValue(int value) { headPitch = value; }

    public void setHeadRollValue(int value) { headRoll = value; }

    public void setHeadYawValue(int value) { headYaw = value; }

    public void setMinFaceSize(int value) { minFaceSize = value; }

    public void setNotFaceValue(float value) { notFace = value; }

    public void setOcclusionValue(float value) { occlusion = value; }

    public void setCheckFaceQuality(boolean value) { checkFaceQuality = value; }

    public void setSound(boolean value) { sound = value; }

    public void setLivenessTypeList(List<LivenessTypeEnum> value) { livenessTypes = value; }

    public void setLivenessRandom(boolean value) { livenessRandom = value; }
}
