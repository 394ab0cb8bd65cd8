package com.wellebex.obmbaidu.utils;

import android.graphics.Rect;

/**
 * Copies the rectangle out of a row-major pixel array one row at a time, and the rectangle must
 * lie inside the image or arraycopy throws. With width 100 and a rectangle at left 10, top 20, the
 * first row starts at index 20*100+10 = 2010.
 */
public class FaceCropper {
    /** The pixels of rect out of an image width pixels wide, rows packed rect.width() each. */
    public static int[] crop(int[] argb, int width, Rect rect) {
        int[] cropped = new int[rect.width() * rect.height()];
        for (int row = 0; row < rect.height(); row++) {
            System.arraycopy(argb, (rect.top + row) * width + rect.left, cropped, row * rect.width(), rect.width());
        }
        return cropped;
    }
}
