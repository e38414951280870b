/*
 * Landscape counterpart of the portrait detect screen, hosted by OcrLandDetectActivity. setupViews
 * inflates the built-in or custom landscape layout and binds the landscape views, onViewCreated
 * sets only the title text, and setupCameraUi passes the preview and detect rectangles through
 * f.a() once cameraHolder exists. Frames are cropped to the preview rectangle without rotation,
 * and both back controls call finishActivity and then ClipHelper.onBackAction.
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
import android.widget.TextView;

import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.activity.BaseActivity;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.utils.ImageUtils;
import com.tencent.ocr.sdk.utils.SdkLogUtils;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.f;

public class OcrHorDetectFragment extends BaseFragment {

    /**
     * Bound in initLandViews; null when the layout has no matching id.
     */
    public ImageButton actionLeftButton;
    public TextView actionTitleText;

    @Override
    public void setCaptureEnabled(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof OcrLandDetectActivity) {
            BaseActivity baseActivity = (OcrLandDetectActivity) activity;
            if (enabled) {
                baseActivity.touchListener = null;
            } else {
                baseActivity.touchListener = this::onCameraTouch;
            }
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        // 横屏模式下不处理
    }

    @Override
    public CameraConfig createCameraConfig() {
        // 相机配置
        CameraConfig config = new CameraConfig();
        // 使用后置摄像头
        config.setBackCamera(true);
        // 不在主线程运行相机
        config.setMainThread(false);
        // 横屏模式
        config.setLand(true);
        config.setMinFps(30);
        config.setMaxFps(30);
        config.setPreWidth(textureView.getWidth());
        config.setPreHeight(textureView.getHeight());
        config.setByteDataBuffer(true);
        // 支持缩放
        config.setSupportZoom(true);
        OcrSDKConfig ocrCustomSDKConfig = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
        if (null != ocrCustomSDKConfig) {
            config.setZoom(ocrCustomSDKConfig.getZoomLevel());
        }
        SdkLogUtils.Holder.INSTANCE.logDebug("OcrHorDetectFragment", "is land!");
        return config;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SdkCommonCache sdkCommon = SdkCommonCache.Holder.INSTANCE;
        OcrType type = sdkCommon.getCurrentOcrType();
        String defaultTitle = ClipHelper.getDefaultTitle(sdkCommon.getModeName(), type);
        if (actionTitleText != null && !TextUtils.isEmpty(defaultTitle)) {
            actionTitleText.setText(defaultTitle);
        }
        CustomConfigUi configUi = sdkCommon.customConfigUi;
        if (null != configUi) {
            String titleBarText = configUi.getTitleBarText();
            // 修改标题
            if (actionTitleText != null && !TextUtils.isEmpty(titleBarText)) {
                actionTitleText.setText(titleBarText);
            }
        }
    }

    @Override
    public void setupCameraUi() {
        // Returns with only a log line until cameraHolder exists. Unlike portrait, maskView gets
        // no title size before its rectangles are read.
        if (cameraHolder == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("OcrHorDetectFragment", "setCurrentSize cameraHolder is null!");
            return;
        }
        Camera.Size cameraSize = cameraHolder.getCameraSize();
        // 设置maskView的摄像头尺寸
        maskView.setCurrentCamera(cameraSize);
        // 裁剪预览的尺寸
        Rect previewRect = maskView.getPreViewRect();
        // 获取识别的尺寸
        Rect detectRect = maskView.getDetectRect();
        if (previewRect == null || detectRect == null) {
            // A missing rectangle aborts setup with OcrSdk.InnerOcrError.
            notifyProcessFailed("OcrSdk.InnerOcrError", "create rect error\uff01");
            return;
        }
        SdkLogUtils logUtils = SdkLogUtils.Holder.INSTANCE;
        logUtils.logDebug("OcrHorDetectFragment", "previewRect: " + previewRect);
        // Origin-anchored with the preview's size, because convertFrameData passes on only the
        // cropped preview region.
        Rect cropRect = new Rect(0, 0, previewRect.width(), previewRect.height());
        // Each rectangle is stored through f.a() only while youTuSdkHolder is set.
        if (null != youTuSdkHolder) {
            f.a().a = cropRect;
        }
        logUtils.logDebug("OcrHorDetectFragment", "detectRect: " + detectRect);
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
        int layoutId = R.layout.txy_ocr_detect_hor_fragment;
        // -2 means no custom landscape layout; the layout is added before initLandViews searches
        // contentLayout.
        CustomConfigUi configUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;
        if (configUi != null && configUi.getLandscapeLayoutResId() != -2) {
            layoutId = configUi.getLandscapeLayoutResId();
        }
        addLayout(layoutId);
        initLandViews();
    }

    /**
     * Binds views by the landscape ids. The back button gets its listener without a null check, so
     * any layout used here must contain txy_land_back_action_btn; the title-bar left button is
     * optional.
     */
    public final void initLandViews() {
        // 提示信息
        tipsView = contentLayout.findViewById(R.id.ocr_tips_tv_land);
        // 选择照片的按钮
        albumButton = contentLayout.findViewById(R.id.album_image_button_land);
        // 预览View
        textureView = contentLayout.findViewById(R.id.camera_surface_land_view);
        // 绘制的画布
        maskView = contentLayout.findViewById(R.id.ocr_hor_mask_view);
        // 闪光灯的按钮
        flashButton = contentLayout.findViewById(R.id.txy_ocr_light_off_land);
        // 返回按钮
        backButton = contentLayout.findViewById(R.id.txy_land_back_action_btn);
        // 拍照按钮
        takePhotoButton = contentLayout.findViewById(R.id.take_picture_button_land);
        backButton.setOnClickListener(this::onBackClick);
        // 自定义标题栏的按钮
        actionLeftButton = contentLayout.findViewById(R.id.txy_action_left_ib);
        if (actionLeftButton != null) {
            // 自定义标题栏的监听事件
            actionLeftButton.setOnClickListener(this::onLeftButtonClick);
        }
        // 自定义标题栏的标题
        actionTitleText = contentLayout.findViewById(R.id.txy_action_title_tv);
    }

    /**
     * Logs, finishes the activity, then passes getActivity() to ClipHelper.onBackAction.
     */
    private void onBackClick(View v) {
        SdkLogUtils.Holder.INSTANCE.logInfo("OcrHorDetectFragment", "click back!");
        finishActivity();
        ClipHelper.onBackAction(getActivity());
    }

    /**
     * Same as onBackClick without the log line.
     */
    private void onLeftButtonClick(View v) {
        finishActivity();
        ClipHelper.onBackAction(getActivity());
    }

    @Override
    public Context getCameraContext() {
        Activity activity = getActivity();
        if (activity == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("OcrHorDetectFragment", "get activity use getCurrentContext");
            return getAppContext();
        } else {
            return activity;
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
        // No rotation here, so crop gets the frame's own width and height: a 1280x720 frame with
        // preview rect (40, 0, 1240, 720) yields a 1200x720 image. Returns null without a preview
        // rect, and the input buffer is not recycled.
        Rect previewRect = maskView.getPreViewRect();
        if (previewRect == null) {
            return null;
        }
        // 传给sdk之前载切割预览
        return ImageUtils.crop(
                cropBytes, size.width, size.height,
                previewRect.left,
                previewRect.top,
                previewRect.width(),
                previewRect.height()
        );
    }
}
