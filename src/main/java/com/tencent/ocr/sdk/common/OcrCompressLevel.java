package com.tencent.ocr.sdk.common;

/**
 * Image compression; MINIMUM_LEVEL shrinks the image to the minimum compression size.
 */
public enum OcrCompressLevel {
    NORMAL_LEVEL,
    MINIMUM_LEVEL
}
