/*
 * Stand-in for the camera library's event callback. Error codes: 1 open, 2 close, 3 preview, 4 to 6
 * focus.
 */
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {
    void onEventError(int errorCode, String errorMsg);

    void onCameraClosed();

    void onDataFrameCallBack(byte[] data);

    void onPreviewSucceed();

    void onCameraSucceed();

    void onAutoFocusSucceed();
}
