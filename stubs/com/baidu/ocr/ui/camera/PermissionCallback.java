/*
 * Stand-in for the baidu camera UI library (not served): asks the host for the camera permission.
 */
package com.baidu.ocr.ui.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
