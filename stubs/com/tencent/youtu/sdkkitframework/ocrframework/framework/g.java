/*
 * Stand-in for the card-detection framework's state names (obfuscated class "g").
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class g {

    public enum b {
        OCR_AUTO_DETECT_STATE,
        OCR_MANUAL_DETECT_STATE
    }

    /** The state name, which is the class name of the state. */
    public static String a(b state) {
        switch (state) {
            case OCR_AUTO_DETECT_STATE:
                return OcrAutoDetectState.class.getName();
            default:
                return OcrManualDetectState.class.getName();
        }
    }
}
