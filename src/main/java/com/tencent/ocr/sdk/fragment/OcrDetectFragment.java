/*
 * Portrait camera screen for recognition, built on BaseFragment's hooks. setupViews inflates the
 * built-in or custom portrait layout and binds the views, then onViewCreated applies title text,
 * title-bar visibility and colour from the cached CustomConfigUi. Once cameraHolder exists,
 * setupCameraUi reads the preview and detect rectangles from maskView and passes them through
 * f.a(). convertFrameData turns a camera frame into a rotated image cropped to the preview
 * rectangle.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.activity.BaseActivity;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.utils.FrameBufferPool;
import com.tencent.ocr.sdk.utils.ImageUtils;
import com.tencent.ocr.sdk.utils.SdkLogUtils;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;

public class OcrDetectFragment extends BaseFragment {
    /**
     * Title-bar views bound in setupViews; each stays null when the layout in use lacks the
     * matching id, so every use checks for null.
     */
    public ImageButton actionLeftButton;
    public RelativeLayout actionBarLayout;
    public TextView actionTitleText;

    /**
     * Acts only when the host is OcrDetectActivity. Disabling capture makes onCameraTouch the
     * activity's touch listener so taps reach the camera holder; enabling clears it again.
     */
    @Override
    public void setCaptureEnabled(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof OcrDetectActivity) {
            BaseActivity baseActivity = (OcrDetectActivity) activity;
            if (enabled) {
                baseActivity.touchListener = null;
            } else {
                baseActivity.touchListener = this::onCameraTouch;
            }
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        // 设置窗口背景颜色，-2 表示未设置
        if (color == -2) {
            return;
        }
        // The colour goes onto the window's decor view background; with no host activity nothing
        // changes.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }

    @Override
    public CameraConfig createCameraConfig() {
        CameraConfig config = new CameraConfig();
        config.setBackCamera(true);
        config.setMainThread(false);
        config.setMinFps(30);
        config.setMaxFps(30);
        config.setPreWidth(textureView.getWidth());
        config.setPreHeight(textureView.getHeight());
        config.setByteDataBuffer(true);
        config.setSupportZoom(true);
        OcrSDKConfig sdkConfig = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
        if(sdkConfig!=null) {
            config.setZoom(sdkConfig.getZoomLevel());
        }
        SdkLogUtils.Holder.INSTANCE.logDebug("OcrDetectFragment", "is portrait !");
        return config;
    }

    @Override
    public Context getCameraContext() {
        Activity activity = getActivity();
        if (activity == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("OcrDetectFragment", "get activity use getCurrentContext");
            return getAppContext();
        } else {
            return activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity ocrDetectActivity = (BaseActivity) getActivity();
        SdkCommonCache sdkCommon = SdkCommonCache.Holder.INSTANCE;
        OcrType type = sdkCommon.getCurrentOcrType();
        if (ocrDetectActivity != null) {
            String defaultTitle = ClipHelper.getDefaultTitle(sdkCommon.getModeName(), type);
            if (actionTitleText != null && !TextUtils.isEmpty(defaultTitle)) {
                actionTitleText.setText(defaultTitle);
            }
            if (null != actionBarLayout) {
                CustomConfigUi configUi = sdkCommon.customConfigUi;
                if (null != configUi) {
                    // 是否隐藏标题栏
                    if (!configUi.isShowTitleBar()) {
                        // INVISIBLE rather than GONE, so the hidden bar keeps its space in the
                        // layout.
                        actionBarLayout.setVisibility(View.INVISIBLE);
                    } else {
                        actionBarLayout.setVisibility(View.VISIBLE);
                    }
                    String titleText = configUi.getTitleBarText();
                    // 修改标题
                    if (actionTitleText != null && !TextUtils.isEmpty(titleText)) {
                        actionTitleText.setText(titleText);
                    }
                    // 修改标题背景颜色
                    if (null != actionBarLayout && configUi.getTitleColor() != -2) {
                        actionBarLayout.setBackgroundColor(configUi.getTitleColor());
                    }
                }
            }
            // 显示标题栏时隐藏返回按钮
            if (backButton == null) {
                SdkLogUtils.Holder.INSTANCE.logInfo("OcrDetectFragment", "backActionBtn in not init!");
            } else {
                CustomConfigUi configUi = sdkCommon.customConfigUi;
                if (null == configUi) {
                    SdkLogUtils.Holder.INSTANCE.logInfo("OcrDetectFragment", "customConfigUi is null");
                } else {
                    if (configUi.isShowTitleBar()) {
                        backButton.setVisibility(View.INVISIBLE);
                    } else {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 设置摄像头尺寸以及预览、识别区域
     */
    @Override
    public void setupCameraUi() {
        // Without cameraHolder this only logs. The rectangles are read after maskView has been
        // given the camera size and a title size of 1.
        if (cameraHolder == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("OcrDetectFragment", "setCurrentSize cameraHolder is null!");
            return;
        }
        Camera.Size cameraSize = cameraHolder.getCameraSize();
        // 设置maskView的摄像头尺寸
        maskView.setCurrentCamera(cameraSize);
        // 设置maskView的标题尺寸
        maskView.setTitleSize(1);
        // 裁剪预览的尺寸
        Rect previewRect = maskView.getPreViewRect();
        // 获取识别的尺寸
        Rect detectRect = maskView.getDetectRect();
        if (previewRect == null || detectRect == null) {
            // A missing rectangle aborts setup and reports OcrSdk.InnerOcrError through
            // notifyProcessFailed.
            notifyProcessFailed("OcrSdk.InnerOcrError", "create rect error\uff01");
            return;
        }
        SdkLogUtils logUtils = SdkLogUtils.Holder.INSTANCE;
        logUtils.logDebug("OcrDetectFragment", "previewRect: " + previewRect);
        logUtils.logDebug("OcrDetectFragment", "detectRect: " + detectRect);
        // convertFrameData crops each frame to the preview rectangle, so this rect sits at the
        // origin with the preview's size: preview (100, 200, 820, 1160) gives (0, 0, 720, 960).
        Rect cropRect = new Rect(0, 0, previewRect.width(), previewRect.height());
        // Both rectangles are stored through f.a() only while youTuSdkHolder is set; otherwise
        // they are dropped.
        if (null != youTuSdkHolder) {
            f.a().a = cropRect;
        }
        if (null != youTuSdkHolder) {
            f.a().b = detectRect;
        }
        // 设置是否显示身份证标志
        CustomConfigUi configUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (configUi != null) {
            maskView.setIsShowIdcardLogo(configUi.isShowIdcardLogo());
        }
    }

    @Override
    public void setupViews() {
        // 有自定义布局资源时使用自定义布局
        int layoutId = R.layout.txy_ocr_detect_fragment;
        CustomConfigUi configUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        // -2 means no custom portrait layout. A custom layout may leave out txy_detect_back.
        if (configUi != null && configUi.getPortraitLayoutResId() != -2) {
            layoutId = configUi.getPortraitLayoutResId();
        }
        // The layout must be added first, since every lookup below searches contentLayout.
        addLayout(layoutId);
        // 提示信息
        tipsView = contentLayout.findViewById(R.id.ocr_tips_tv);
        // 选择照片的按钮
        albumButton = contentLayout.findViewById(R.id.album_image_button);
        // 预览View
        textureView = contentLayout.findViewById(R.id.camera_surface_view);
        // 绘制的画布
        maskView = contentLayout.findViewById(R.id.ocr_mask_view);
        // 闪光灯的按钮
        flashButton = contentLayout.findViewById(R.id.light_image_button);
        // 拍照按钮
        takePhotoButton = contentLayout.findViewById(R.id.take_picture_button);
        // 返回按钮
        backButton = contentLayout.findViewById(R.id.txy_detect_back);
        // The back and title-bar left buttons are wired only when the layout has them.
        if (null != backButton) {
            // 为识别的返回按钮设置监听器
            backButton.setOnClickListener(new OcrDetectBackListener(this));
        }
        // 自定义标题栏的布局
        actionBarLayout = contentLayout.findViewById(R.id.txy_action_bar_rl);
        // 自定义标题栏的按钮
        actionLeftButton = contentLayout.findViewById(R.id.txy_action_left_ib);
        // 自定义标题栏的标题
        actionTitleText = contentLayout.findViewById(R.id.txy_action_title_tv);
        if (null != actionLeftButton) {
            // 为自定义标题栏的返回按钮设置监听器
            actionLeftButton.setOnClickListener(new OcrDetectLeftListener(this));
        }
    }

    /**
     * 处理点击屏幕后的聚焦
     */
    private void onCameraTouch(MotionEvent event) {
        // Touches arriving before cameraHolder exists are dropped.
        if (cameraHolder != null) {
            cameraHolder.onTouchEvent(event);
        }
    }

    @Override
    public byte[] convertFrameData(byte[] cropBytes, Camera.Size size) {
        // Rotation swaps width and height, so crop gets size.height as the width: a 1280x720 frame
        // becomes 720 wide and 1280 tall, and preview rect (0, 160, 720, 1120) yields a 720x960
        // image.
        byte[] rotatedBytes = ImageUtils.rotate(cropBytes, size.width, size.height);
        Rect previewRect = maskView.getPreViewRect();
        if (previewRect == null) {
            // As on the normal path, the rotated buffer goes back to FrameBufferPool before
            // returning, so it must not be kept after this method.
            FrameBufferPool.Holder.INSTANCE.recycle(rotatedBytes);
            return null;
        }
        // 传给sdk之前载切割预览，宽高要反向
        byte[] toUpdateImage = ImageUtils.crop(
                rotatedBytes,
                size.height, size.width,
                previewRect.left ,
                previewRect.top ,
                previewRect.width() ,
                previewRect.height()
        );
        FrameBufferPool.Holder.INSTANCE.recycle(rotatedBytes);
        return toUpdateImage;
    }
}
