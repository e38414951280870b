/*
 * Pairs a bitmap with a rotation and reports the size and the mapping of the turned image. A
 * quarter or three-quarter turn swaps width and height. getRotateMatrix moves the bitmap's centre
 * to the origin, rotates it, and moves it to the centre of the turned frame.
 */
package com.tencent.ocr.sdk.clip;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap shown turned by a multiple of 90 degrees.
 */
public class RotatedBitmap {
    public Bitmap bitmap;
    public final int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    private boolean sideways() {
        // 90 and 270 give an odd number of quarters and so count as sideways; 0 and 180 do not.
        return rotation / 90 % 2 != 0;
    }

    public int getWidth() {
        if (bitmap == null) {
            return 0;
        }
        return sideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        if (bitmap == null) {
            return 0;
        }
        return sideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /** Maps the bitmap onto the turned image, whose top left is the origin. */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // Example: a 400x200 bitmap at 90 is shifted by (-200,-100), rotated, then shifted by
            // (100,200), and ends up filling 0..200 by 0..400.
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }
}
