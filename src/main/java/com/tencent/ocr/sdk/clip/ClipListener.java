package com.tencent.ocr.sdk.clip;

/**
 * Outcome of the clip screen.
 */
public interface ClipListener {
    void onSuccess(String outputString);

    void onError(String errorMsg);

    void showLoading();

    void onCancel();
}
