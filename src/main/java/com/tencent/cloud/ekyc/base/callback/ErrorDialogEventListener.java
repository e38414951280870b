package com.tencent.cloud.ekyc.base.callback;

/**
 * The error dialog's two buttons: confirm reports the error, retry starts again.
 */
public interface ErrorDialogEventListener {
    /**
     * Confirm: the error is reported.
     */
    void onError();

    /**
     * Retry: the flow starts over.
     */
    void onReTry();
}
