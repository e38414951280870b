/*
 * Drives the camera from the preview TextureView's surface lifecycle on behalf of a BaseFragment.
 * When the surface appears, it stores the texture on the fragment and checks every permission in
 * REQUIRED_PERMISSIONS. It then either opens the camera or schedules a permission request. When
 * the surface is destroyed it closes the camera; size changes and frame updates are ignored.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.fragment.AskPermissionTask;
import com.tencent.ocr.sdk.utils.SdkLogUtils;

/**
 * 相机预览画面监听，进一步处理画面
 */
public class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    public static final String TAG = "b";

    public BaseFragment fragment;

    public PreviewSurfaceListener(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        SdkLogUtils logger = SdkLogUtils.Holder.INSTANCE;
        logger.logInfo(TAG, "onSurfaceTextureAvailable");
        BaseFragment fragment = this.fragment;
        // Stored before the permission check, so the fragment holds the texture even when the
        // camera is not opened now and permission is asked for later.
        fragment.surfaceTexture = texture;
        logger.logInfo("BaseFragment", "startPreview !");
        Context activity = fragment.getActivity();
        String[] permissions = BaseFragment.REQUIRED_PERMISSIONS;
        // all required permissions must be granted before the camera is opened
        boolean granted = false;
        if (activity != null && permissions != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                String packageName = activity.getPackageName();
                granted = true;
                // Stops at the first permission not granted; an empty array leaves granted true.
                for (String permission : permissions) {
                    if (packageManager.checkPermission(permission, packageName)
                            != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                logger.logInfo("PermissionsHandler", "checkPermissions packageManager is null");
            }
        } else {
            logger.logInfo("PermissionsHandler", "checkPermissions context or permissions is null");
        }
        if (granted) {
            fragment.initCamera();
            fragment.reopenCamera();
        } else {
            View maskView = fragment.maskView;
            if (maskView != null) {
                // View.postDelayed runs the request on the UI thread 600 ms later, after this
                // callback has returned.
                maskView.postDelayed(new AskPermissionTask(fragment), 600L);
            } else {
                // With no view to post on, the flow ends: the activity is finished and the failure
                // is reported as OcrSdk.PermissionError.
                fragment.finishActivity();
                fragment.notifyProcessFailed("OcrSdk.PermissionError", "mask view is null!");
                SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "mask view is null!");
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        SdkLogUtils.Holder.INSTANCE.logInfo(TAG, "onSurfaceTextureDestroyed");

        fragment.closeCamera();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }
}
