/*
 * Reacts to camera events for OcrRequestActivity: when opening succeeds it starts the preview on
 * the activity's surface, errors are logged, and the preview, focus, close and frame events are
 * ignored.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.view.SurfaceHolder;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;

public class OcrCameraEventListener implements CameraEventListener {

    public final OcrRequestActivity activity;

    public OcrCameraEventListener(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEventError(int errorCode, String msg) {
        LogUtil.getInstance().error("OcrRequestActivity", "onEventError i: " + errorCode + " msg: " + msg);
    }

    @Override
    public void onCameraSucceed() {
        CameraHolder cameraHolder = activity.cameraHolder;
        if (cameraHolder != null) {
            SurfaceHolder surfaceHolder = activity.surfaceHolder;
            // Needs both the camera and the surface; surfaceCreated stores the holder before it
            // calls openCamera, and if either is null no preview is started.
            if (surfaceHolder != null) {
                cameraHolder.startPreview(surfaceHolder);
                activity.cameraHolder.getCameraSize();
            }
        }
    }

    @Override
    public void onPreviewSucceed() {
    }

    @Override
    public void onAutoFocusSucceed() {
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onDataFrameCallBack(byte[] bytes) {

    }
}
