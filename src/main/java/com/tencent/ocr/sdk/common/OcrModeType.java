package com.tencent.ocr.sdk.common;

/**
 * Capture mode; its ordinal is the mode code: 0 manual, 1 automatic (fails on timeout), 2 automatic
 * with a manual fallback.
 */
public enum OcrModeType {
    /**
     * The mode code is the ordinal, so these constants must keep their order.
     */
    OCR_DETECT_MANUAL,
    OCR_DETECT_AUTO,
    OCR_DETECT_AUTO_MANUAL
}
