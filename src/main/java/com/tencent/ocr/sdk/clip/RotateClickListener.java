/*
 * On each click, turns the image another quarter clockwise (270 wraps to 0) by wrapping the same
 * bitmap in a new RotatedBitmap, drops the old boxes and lays out a fresh one. Clicks are ignored
 * while cropping or when there is no image.
 */
package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Rotate: turns the image a quarter clockwise and puts a new crop box on it.
 */
public class RotateClickListener implements View.OnClickListener {

    public final ClipImageActivity activity;

    public RotateClickListener(ClipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.cropping || activity.inputImage == null) {
            return;
        }
        activity.rotation = (activity.rotation + 90) % 360;
        activity.inputImage = new RotatedBitmap(activity.inputImage.bitmap, activity.rotation);
        // The old boxes are cleared before the view lays out again, because their rectangles are
        // in the previous rotation's image coordinates.
        activity.clipView.cropBoxes.clear();
        activity.cropBox = null;
        activity.clipView.setRotatedBitmap(activity.inputImage, true);
        activity.addCropBoxOnUi();
    }
}
