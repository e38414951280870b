package com.tencent.ocr.sdk.clip;

/**
 * Puts the first crop box on the clip screen.
 */
public class CropBoxInitTask implements Runnable {

    public final ClipImageActivity activity;

    public CropBoxInitTask(ClipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Makes adding the first box something that can be run later as a Runnable.
        activity.addCropBoxOnUi();
    }
}
