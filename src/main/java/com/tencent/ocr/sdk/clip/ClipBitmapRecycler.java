package com.tencent.ocr.sdk.clip;

import android.graphics.Bitmap;

/**
 * Frees a bitmap the clip view no longer shows, unless the screen still holds it as its input.
 */
public class ClipBitmapRecycler {

    public final ClipImageActivity activity;

    public ClipBitmapRecycler(ClipImageActivity activity) {
        this.activity = activity;
    }

    public void recycle(Bitmap bitmap) {
        RotatedBitmap input = activity.inputImage;
        if (bitmap != null && (input == null || input.bitmap != bitmap)) {
            bitmap.recycle();
        }
    }
}
