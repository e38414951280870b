package com.tencent.cloud.ekyc.base.entity;

/**
 * Receives the outcome of one card OCR: the recognised fields, or an error code and message.
 */
public interface OcrResultCallback {
    void onFail(int errorCode, String errorMessage);

    /**
     * On success, the recognised fields arrive as JSON in ocrResultData.
     */
    void onSuccess(OcrResultData ocrResultData);
}
