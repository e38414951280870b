package com.tencent.ocr.sdk.common;

/**
 * Result of a single-side capture: the base64 JPEG, or an error code and message.
 */
public interface ISDKKitImageResultListener {
    void onProcessSucceed(String base64Image);

    void onProcessFailed(String errorCode, String message);
}
