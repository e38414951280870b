package com.tencent.ocr.sdk.clip;

/**
 * Handed to the clip view by the screen; it frees nothing, because the screen frees its bitmaps
 * itself.
 */
public class ClipBitmapRecycler {

    /**
     * The activity is not kept; the constructor does nothing with it.
     */
    public ClipBitmapRecycler(ClipImageActivity activity) {
    }
}
