/*
 * Stand-in for the baidu face SDK (not served): the liveness actions.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth
}
