package com.tencent.ocr.sdk.clip;

import android.net.Uri;

/**
 * What the scan screen hands to the clip screen: the image (bytes or URI) and the listener.
 */
public class ClipNotifier {
    public ClipListener listener;
    /**
     * Tells which of imageBytes or imageUri carries the image.
     */
    public boolean fromUri;
    public byte[] imageBytes;
    public Uri imageUri;

    public static final class Holder {
        public static final ClipNotifier INSTANCE = new ClipNotifier();
    }

    /**
     * Resets every field, so a finished clip leaves nothing for the next one.
     */
    public void clear() {
        listener = null;
        fromUri = false;
        imageBytes = null;
        imageUri = null;
    }
}
