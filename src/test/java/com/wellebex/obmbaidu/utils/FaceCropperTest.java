/*
 * Checks that FaceCropper.crop takes a row-major pixel array, its width and a Rect, and packs the
 * rect's pixels row by row into a new array.
 */
package com.wellebex.obmbaidu.utils;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceCropperTest {
    @Test
    public void cropPacksTheRowsOfTheRect() {
        // a 4 x 3 image whose pixels are numbered row by row
        int[] image = {0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23};
        // The Rect's right and bottom are exclusive: (1,1)-(3,3) takes columns 1 and 2 of rows 1
        // and 2, which gives 11, 12, 21, 22.
        assertArrayEquals(new int[]{11, 12, 21, 22}, FaceCropper.crop(image, 4, new Rect(1, 1, 3, 3)));
        assertArrayEquals(new int[]{0, 1, 2, 3}, FaceCropper.crop(image, 4, new Rect(0, 0, 4, 1)));
        assertArrayEquals(new int[]{3, 13, 23}, FaceCropper.crop(image, 4, new Rect(3, 0, 4, 3)));
    }
}
