/*
 * Stand-in for the card-detection framework (obfuscated class "f", readable name OcrFramework):
 * the crop and detect rectangles, the default frame timeout, the listener type and the platform
 * context the states run with.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.HashMap;

public class f extends OcrFramework {

    private static f instance;

    /** Crop rectangle of the frames handed in. */
    public Rect a;
    /** Detect rectangle inside the cropped frames. */
    public Rect b;
    /** Default frame-update timeout in milliseconds. */
    public long c = 3000;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Receives the framework's events. */
    public interface a {
        void onEventCome(HashMap events);

        void onProgress(String tip, int actionCode, int errorCode, String message);

        void onFailed(String tip, int actionCode, int errorCode, String message);

        void onSuccess(HashMap<String, Object> result);

        void onTimeout(String tip);
    }

    /** The platform context of a run. */
    public static class d {
        public Context a;
        public Camera b;
    }
}
