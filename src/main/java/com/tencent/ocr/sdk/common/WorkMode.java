package com.tencent.ocr.sdk.common;

/**
 * Work mode of the detection framework; the OCR mode has ordinal 1.
 */
public enum WorkMode {
    /**
     * Keep this order; the OCR mode must stay at ordinal 1.
     */
    YT_SDK_WM_NONE,
    YT_SDK_WM_OCR
}
