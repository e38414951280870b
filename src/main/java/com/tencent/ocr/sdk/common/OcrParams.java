package com.tencent.ocr.sdk.common;

/**
 * Parameters a host passes through with a capture.
 */
public class OcrParams {
}
