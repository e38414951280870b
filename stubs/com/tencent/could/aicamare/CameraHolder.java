/*
 * Stand-in for the camera library's camera wrapper: a plain wrapper over android.hardware.Camera.
 * It opens the back or front camera, picks the supported preview size closest to the requested
 * one, hands each preview frame (NV21) to the listener, focuses on request or on a tap, and
 * reports failures with the library's error codes (1 open, 2 close, 3 preview, 4 focus). Calls run
 * on the caller's thread.
 */
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

import java.io.IOException;
import java.util.List;

public class CameraHolder {

    private static final String TAG = "CameraHolder";

    private CameraLoggerCallBack loggerCallBack;
    private CameraEventListener eventListener;
    private CameraConfig config = new CameraConfig();
    private Context context;
    private Camera camera;
    private Camera.Size cameraSize;
    private int cameraId;
    private int rotate;

    public void setLoggerCallBack(CameraLoggerCallBack loggerCallBack) {
        this.loggerCallBack = loggerCallBack;
    }

    public void setEventListener(CameraEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void initCameraHolder(Context context, CameraConfig cameraConfig) {
        this.context = context;
        if (cameraConfig != null) {
            config = cameraConfig;
        }
    }

    /** Opens the camera and sets its preview size, rate and zoom; ends in onCameraSucceed. */
    public void openCamera(Context context) {
        if (camera != null) {
            return;
        }
        if (context != null) {
            this.context = context;
        }
        try {
            cameraId = findCamera(config.backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera = Camera.open(cameraId);
            if (camera == null) {
                error(1, "no camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            cameraSize = chooseSize(parameters);
            if (cameraSize != null) {
                parameters.setPreviewSize(cameraSize.width, cameraSize.height);
            }
            if (config.maxFps > 0) {
                parameters.setPreviewFpsRange(config.minFps * 1000, config.maxFps * 1000);
            }
            if (config.supportZoom && parameters.isZoomSupported()) {
                parameters.setZoom(Math.min(config.zoom, parameters.getMaxZoom()));
            }
            camera.setParameters(parameters);
            cameraSize = camera.getParameters().getPreviewSize();
            rotate = displayRotation();
            camera.setDisplayOrientation(rotate);
        } catch (RuntimeException e) {
            camera = null;
            error(1, "open camera error: " + e.getMessage());
            return;
        }
        log("camera opened: " + cameraSize.width + "x" + cameraSize.height);
        if (eventListener != null) {
            eventListener.onCameraSucceed();
        }
    }

    /** Starts the preview on the texture; ends in onPreviewSucceed, then one call per frame. */
    public void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
        if (camera == null) {
            error(3, "camera is not open");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            startFrames();
        } catch (IOException | RuntimeException e) {
            error(3, "start preview error: " + e.getMessage());
        }
    }

    /** Starts the preview on a surface; ends in onPreviewSucceed, then one call per frame. */
    public void startPreview(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            error(3, "camera is not open");
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            startFrames();
        } catch (IOException | RuntimeException e) {
            error(3, "start preview error: " + e.getMessage());
        }
    }

    private void startFrames() {
        if (config.byteDataBuffer) {
            camera.addCallbackBuffer(new byte[cameraSize.width * cameraSize.height * 3 / 2]);
            camera.setPreviewCallbackWithBuffer((data, frameCamera) -> {
                if (eventListener != null) {
                    eventListener.onDataFrameCallBack(data);
                }
                if (frameCamera != null && data != null) {
                    frameCamera.addCallbackBuffer(data);
                }
            });
        } else {
            camera.setPreviewCallback((data, frameCamera) -> {
                if (eventListener != null) {
                    eventListener.onDataFrameCallBack(data);
                }
            });
        }
        camera.startPreview();
        if (eventListener != null) {
            eventListener.onPreviewSucceed();
        }
    }

    public void stopPreviewByOnPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** Starts the stopped preview again on the same surface, with the frame callback. */
    public void startPreviewByResume() {
        if (camera != null) {
            startFrames();
        }
    }

    /** Stops the preview and releases the camera; ends in onCameraClosed. */
    public void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
            error(2, "close camera error: " + e.getMessage());
        }
        camera = null;
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
    }

    public void release() {
        closeCamera();
        eventListener = null;
        loggerCallBack = null;
        context = null;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    public Camera.Size getCameraSize() {
        return cameraSize;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getCurrentRotate() {
        return rotate;
    }

    /** Focuses once; ends in onAutoFocusSucceed, or error 4 when focusing fails. */
    public void doFocus(boolean autoFocus) {
        if (camera == null) {
            error(4, "focus without camera");
            return;
        }
        try {
            camera.cancelAutoFocus();
            camera.autoFocus((success, focusCamera) -> {
                if (success) {
                    if (eventListener != null) {
                        eventListener.onAutoFocusSucceed();
                    }
                } else {
                    error(4, "focus failed");
                }
            });
        } catch (RuntimeException e) {
            error(4, "focus error: " + e.getMessage());
        }
    }

    /** A tap focuses the camera. */
    public void onTouchEvent(MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            doFocus(true);
        }
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    /** The supported size whose long and short sides are closest to the requested ones. */
    private Camera.Size chooseSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int wantLong = Math.max(config.preWidth, config.preHeight);
        int wantShort = Math.min(config.preWidth, config.preHeight);
        if (sizes == null || sizes.isEmpty() || wantLong == 0) {
            return parameters.getPreviewSize();
        }
        Camera.Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long distance = Math.abs((long) Math.max(size.width, size.height) - wantLong)
                    + Math.abs((long) Math.min(size.width, size.height) - wantShort);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = size;
            }
        }
        return best;
    }

    /** The display orientation that shows the back camera upright. */
    private int displayRotation() {
        int degrees = 0;
        WindowManager windowManager = context == null ? null
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void error(int code, String message) {
        log(message);
        if (eventListener != null) {
            eventListener.onEventError(code, message);
        }
    }

    private void log(String message) {
        if (loggerCallBack != null) {
            loggerCallBack.logger(TAG, message);
        }
    }
}
