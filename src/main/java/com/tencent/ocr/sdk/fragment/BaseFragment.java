/*
 * Runs the camera capture screen for card recognition. Subclasses supply the camera config, the
 * views and the frame conversion, and this class connects the camera, the detection framework,
 * album picking, clipping and dialogs. When permission is granted, initCamera runs; its
 * onCameraSucceed callback starts the preview on the UI thread, and its onPreviewSucceed callback
 * initializes the framework once. After that, preview frames that pass the state flags go through
 * onFrameData into the framework queue. Every captured, shot or picked image ends as base64 in
 * processImageBase64, which either stores the first side of a double-side capture or reports the
 * result and resets the shared SdkCommonCache. The volatile flags manualMode, autoError, focusing,
 * showingClipWait and cameraClosed are written from camera callbacks, framework callbacks and the
 * UI thread, and they decide which frames are processed.
 */
package com.tencent.ocr.sdk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipListener;
import com.tencent.ocr.sdk.clip.ClipNotifier;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.common.WorkMode;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.holder.PreviewSurfaceListener;
import com.tencent.ocr.sdk.holder.TakePhotoTask;
import com.tencent.ocr.sdk.holder.YouTuEventListener;
import com.tencent.ocr.sdk.holder.YouTuSdkHolder;
import com.tencent.ocr.sdk.utils.FrameBufferPool;
import com.tencent.ocr.sdk.utils.GzipUtils;
import com.tencent.ocr.sdk.utils.LoadingDialogInfo;
import com.tencent.ocr.sdk.utils.SdkLogUtils;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign flashButton, takePhotoButton, albumButton, maskView and textureView in
 * setupViews. initButtons dereferences the first four right after setupViews without null checks,
 * and onStart dereferences textureView. tipsView and backButton are optional and are checked
 * before use.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Saved in onCreateView and read by addLayout, so addLayout only works once onCreateView has
     * run.
     */
    public LayoutInflater layoutInflater;
    public LinearLayout contentLayout;

    /**
     * 普通变量声明区
     */
    public OcrDetectTipsView tipsView;
    public ImageButton flashButton;
    public ImageButton takePhotoButton;
    public ImageButton albumButton;
    public ImageView backButton;
    public CameraMaskView maskView;
    /**
     * Resource defaults are assigned in onViewCreated. A CustomConfigUi value other than -2
     * replaces them, because -2 is the "not set" marker in the customization checks below.
     */
    public int cardFrameColor;
    /**
     * setFlashMode swaps these into flashButton. Custom ids replace both only when both the on and
     * the off id are set, so the pair always comes from one source.
     */
    public int lightOnResId;
    public int lightOffResId;
    public int successRemindTextColor;
    /**
     * Gets surfaceTextureListener attached in onStart. onCameraReadyOnUi starts the preview only
     * when textureView and surfaceTexture are both non-null.
     */
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;
    /**
     * Created lazily in initCamera, which runs after camera permission passes. Until then it is
     * null, and most camera-touching methods check for that and return.
     */
    public CameraHolder cameraHolder;
    /**
     * Created in onViewCreated when absent. Its listener is replaced on every onViewCreated and
     * detached in onDestroy.
     */
    public YouTuSdkHolder youTuSdkHolder;
    public PreviewSurfaceListener surfaceTextureListener;
    /**
     * Created on the first album tap through onTimeoutStop → initClipPhotoHolder, and released in
     * onDestroy.
     */
    public ClipPhotoHolder clipPhotoHolder;

    /**
     * Set when auto detection times out. While it is true, framework images are not sent, tips
     * stop updating, and a "pass" frame state is ignored. eventTimeoutBegin, resetDetectState,
     * switchToManualMode and onOneShotPhoto clear it.
     */
    public volatile boolean autoError = false;
    /**
     * Set in sendYuvImage once a single-side result or a second side has been sent. After that,
     * reopenCamera does nothing.
     */
    public volatile boolean cameraClosed = false; // 图片回调后关闭相机
    /**
     * True while the loading dialog covers compression or clipping. onFrameData drops frames and
     * onResume skips resetDetectState while it is set. onImageCaptured and the clip error and
     * cancel callbacks clear it.
     */
    public volatile boolean showingClipWait = false; // 用于剪切等待、相册图片压缩

    /**
     * showChangeModeDialog creates changeModeDialog and loadingDialog together in onViewCreated.
     * doubleSideDialog is created lazily by showDoubleSideDialog.
     */
    public Dialog changeModeDialog; // 切换for 自动、等待
    public Dialog loadingDialog;    // 生成、压缩
    public Dialog doubleSideDialog; // 双面采集


    /**
     * Becomes true at the end of initYtSdkKitFramework, even when building the JSON config failed.
     * It blocks a second initialization and gates the detection restart in onResume and the state
     * pause in onPause.
     */
    public boolean sdkInitialized = false;// sdk是否初始化成功
    /**
     * Changed only after the camera accepted the new parameters. The flash button toggles to the
     * opposite of this value.
     */
    public boolean flashOn = false; // 闪光灯是否打开
    /**
     * Read from OcrSDKConfig.getModeType and 2 when there is no config. In this class, 0 shows the
     * photo button and turns on manualMode, 1 ends the activity on an auto timeout, and 2 offers
     * the change-mode dialog on a timeout.
     */
    public int modeType; // 采集模式
    /**
     * The first onResume skips openCamera because the permission path opens the camera. Later
     * resumes reopen the camera that onPause closed.
     */
    public boolean firstResume = true;

    /**
     * While true, onFrameData ignores frames and resetDetectState returns at once.
     * switchToManualMode and modeType 0 set it, and eventTimeoutBegin clears it when modeType is
     * not 0.
     */
    public volatile boolean manualMode = false;
    /**
     * askForPermission passes the whole array to requestPermissions as soon as any entry is not
     * granted.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[] {"android.permission.CAMERA"};
    /**
     * Optional explanatory dialog shown next to the system prompt. The permission listener
     * dismisses it and clears it on grant or denial.
     */
    public PermissionDialog permissionDialog;

    /**
     * Set before doFocus is called and cleared one second after autofocus succeeds, or at once on
     * camera error codes 4 to 6. While it is set, frames are dropped and needAskForFocus ignores
     * new requests, so only one focus runs at a time.
     */
    public volatile boolean focusing = false;


    /**
     * 抽象方法声明区
     */
    public abstract CameraConfig createCameraConfig();

    public abstract void setupCameraUi();

    /**
     * Passed to initCameraHolder and to every openCamera call.
     */
    public abstract Context getCameraContext();

    /**
     * Called with false in onViewCreated and with true in onDestroy, bracketing the time the
     * capture screen is alive.
     */
    public abstract void setCaptureEnabled(boolean isCaptureEnable);

    public abstract void setupViews();

    public abstract void setStatusBarColor(int statusBarColor);

    /**
     * The returned bytes are wrapped as an NV21 YuvImage sized to maskView.getPreViewRect, so they
     * must be laid out for that rect. For example, a 400x300 rect needs 400*300*3/2 = 180000
     * bytes. A null return skips the frame, and callers hand the result back to FrameBufferPool.
     */
    public abstract byte[] convertFrameData(byte[] data, Camera.Size cameraSize);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onStart attaches it to textureView.
        surfaceTextureListener = new PreviewSurfaceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without attaching. Subclasses place their own layout inside contentLayout
        // through addLayout.
        View view = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        contentLayout = view.findViewById(R.id.txy_avd_contain);
        return view;
    }

    /**
     * Returns contentLayout, not the inflated child. The event listener gets the child through
     * onMainViewCreate, but only when a custom portrait or landscape layout id is set.
     */
    public View addLayout(int layoutResId) {
        // Inflated with a null parent, so the XML root's layout params are dropped; the next line
        // sets match-parent params explicitly.
        View defaultView = layoutInflater.inflate(layoutResId, null);
        defaultView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        contentLayout.addView(defaultView);

        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = cache.customConfigUi;
        if (customConfigUi != null
                && (customConfigUi.getLandscapeLayoutResId() != -2
                || cache.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener eventListener = cache.eventListener;
            if (eventListener != null) {
                eventListener.onMainViewCreate(defaultView);
            }
        }
        return contentLayout;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are passed to the superclass only and never reach clipPhotoHolder, so
        // a dismissed picker does not start compression.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ClipPhotoHolder holder = clipPhotoHolder;
        if (holder != null) {
            holder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default 2 is used when OcrSDKConfig is missing. It must be set before setupViews and
        // initButtons, which read modeType.
        modeType = 2;
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig config = cache.ocrSdkConfig;
        if (config != null) {
            modeType = config.getModeType();
        }
        // 初始化界面
        setupViews();
        if (youTuSdkHolder == null) {
            youTuSdkHolder = new YouTuSdkHolder();
        }

        // These callbacks come from youTuSdkHolder as detection progresses. They drive the mask
        // state, the tips, focus requests, timeouts and error exits.
        youTuSdkHolder.listener = new YouTuEventListener() {
            @Override
            public void logMessage(String subTag, String message) {
                SdkLogUtils.Holder.INSTANCE.logInfo(subTag, "logMessage：" + message);
            }

            @Override
            public void isRstFail() {
                // Only modeType 1 treats this as fatal: it finishes the activity and reports an
                // auto-mode timeout. Other modes ignore it.
                if (modeType == 1) {
                    SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "Auto State error, time out!");
                    finishActivity();
                    String desc = getString(R.string.txy_auto_mode_time_out_error);
                    notifyProcessFailed("OcrSdk.AutoModeTimeOut", desc);
                }
            }

            @Override
            public void sendYouTuFrameYuvImage(final YuvImage yuvImage) {
                // After an auto timeout, images the framework produces are dropped, so a late
                // frame cannot finish a flow the user was asked to switch.
                if (autoError) {
                    SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "is auto error， do not need send image!");
                    return;
                }
                sendYuvImage(yuvImage);
            }

            @Override
            public void needAskForFocus() {
                // Skips the request while a focus is already running or the camera is not set up
                // yet; focusing is set before doFocus so the next callback sees it.
                if (cameraHolder == null || focusing) {
                    Log.d("BaseFragment", "cameraHolder is null or is Focusing!");
                    return;
                }
                Log.d("BaseFragment", "action doFocus");
                focusing = true;
                cameraHolder.doFocus(true);
            }

            @Override
            public void updateUiTips(final String descStrId) {

                // The framework sends a string resource name. It is resolved to an id in the host
                // package, taken from the activity or, when detached, from the app context; with
                // no package, the update is skipped.
                Context activity = getActivity();
                String packageName = "";
                if (activity != null) {
                    packageName = activity.getPackageName();
                } else {
                    Context context = getAppContext();
                    if (context != null) {
                        packageName = context.getPackageName();
                    }
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                int resId = getResources().getIdentifier(descStrId, "string", packageName);
                // In ID-card mode, a generic orientation error becomes a head-side or badge-side
                // hint.
                resId = adjustErrorStringRes(BaseFragment.this, resId);
                // Checked after resolving the id, so no tip text changes while autoError is set.
                if (autoError) {
                    return;
                }
                SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
                // The resource context from the cache is preferred, so that context's strings are
                // used; fragment resources are the fallback.
                Context context = cache.getResContext();
                String desc = "";
                if (context != null) {
                    desc = context.getString(resId);
                } else {
                    desc = getResources().getString(resId);
                }
                // For the no-card tip, a custom text replaces the message completely. Otherwise
                // the card type name is appended: a plain "Card" word when there is no resource
                // context, or a generic word when the type has no name.
                if (resId == R.string.ocr_no_card) {
                    CustomConfigUi customConfigUi = cache.customConfigUi;
                    if (customConfigUi != null && !TextUtils.isEmpty(customConfigUi.getNoCardTips())) {
                        desc = customConfigUi.getNoCardTips();
                    } else {
                        OcrType type = cache.getCurrentOcrType();
                        Context typeNameContext = cache.getResContext();
                        String tips = "Card";
                        if (typeNameContext != null) {
                            tips = ClipHelper.getOcrTypeName(typeNameContext, type);
                            if (TextUtils.isEmpty(tips)) {
                                tips = "证件";
                            }
                        }
                        desc += tips;
                    }
                }
                maskView.setMaskTips(desc);
            }

            // Frame states used by these three callbacks: 2 check failed, 1 check passed, 0 no
            // card found. A pass after autoError is ignored, so a timed-out screen is not marked
            // green.
            @Override
            public void eventCheckNoPass() {
                maskView.setFrameState(2);
            }

            @Override
            public void eventCheckPass() {
                if (autoError) {
                    return;
                }
                maskView.setFrameState(1);
            }

            @Override
            public void eventCardNotFound() {
                maskView.setFrameState(0);
            }

            @Override
            public void onEventAutoDetectTimeout() {
                // autoError is set before anything else, so frame sending and tip updates stop
                // before the dialog appears or the activity ends.
                autoError = true;
                // modeType 2 offers the change-mode dialog, while modeType 1 ends the flow. In
                // every mode, a TimeoutStatus "end" event goes to the event listener.
                if (modeType == 2 && getActivity() != null) {
                    if (changeModeDialog != null) {
                        showDialog(changeModeDialog);
                    }
                }
                if (modeType == 1) {
                    SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment",
                            "Auto State error, time out!");
                    finishActivity();
                    String desc = getString(R.string.txy_auto_mode_time_out_error);
                    notifyProcessFailed("OcrSdk.AutoModeTimeOut", desc);
                }


                SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "eventTimeoutEnd!");
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("TimeoutStatus", "end");
                OcrEventListener eventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
                if (eventListener != null) {
                    eventListener.onEventParamMap(eventMap);
                }
            }

            @Override
            public void eventTimeoutBegin() {
                // A new timeout window reopens auto detection, except in modeType 0, which stays
                // manual.
                if (modeType != 0) {
                    manualMode = false;
                }
                autoError = false;
                SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "eventTimeoutBegin!");
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("TimeoutStatus", "start");
                OcrEventListener eventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
                if (eventListener != null) {
                    eventListener.onEventParamMap(eventMap);
                }
            }

            @Override
            public void sendYouTuErrorMsg(int errorType, String desc) {
                // Every framework error ends the activity with one generic inner error. errorType
                // and desc are not forwarded.
                finishActivity();
                String innerErrorDesc = getString(R.string.txt_inner_sdk_ocr);
                notifyProcessFailed("OcrSdk.InnerOcrError", innerErrorDesc);
            }
        };

        // Runs after modeType is set at the top of this method, because initButtons shows the
        // photo button only for modeType 0.
        initButtons();

        cardFrameColor = getResources().getColor(R.color.txy_blue);
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        successRemindTextColor = cardFrameColor;

        // 界面定制相关
        CustomConfigUi customConfigUi = cache.customConfigUi;
        if (customConfigUi == null) {
            // Besides the change-mode dialog, this also creates loadingDialog. Both therefore
            // exist whether or not custom UI is configured.
            showChangeModeDialog(false);
        } else {
            showChangeModeDialog(customConfigUi.isLandscape());
            if (customConfigUi.isRemoveAlbum() && albumButton != null) {
                albumButton.setVisibility(View.GONE);
            }
            if (customConfigUi.isRemoveFlash() && flashButton != null) {
                flashButton.setVisibility(View.GONE);
            }
            if (tipsView != null
                    && !customConfigUi.isShowTips()) {
                tipsView.setVisibility(View.GONE);
            }
            String showTips = customConfigUi.getShowTipsText();
            if (tipsView != null
                    && !TextUtils.isEmpty(showTips)) {
                tipsView.setShowText(showTips);
            }
            if (tipsView != null) {
                tipsView.setShowBackground(customConfigUi.isShowTipsBackground());
                tipsView.setShowIcon(customConfigUi.isShowTipsIcon());
                tipsView.setShowTextColor(customConfigUi.getShowTipsTextColor());
                tipsView.setShowTextSize(customConfigUi.getShowTipsTextSize());
            }
            // A custom frame color is also pushed into maskView, which holds its own copy.
            if ((customConfigUi.getCardFrameColor() != -2)) {
                cardFrameColor = customConfigUi.getCardFrameColor();
                if (maskView != null) {
                    maskView.cardFrameColor = cardFrameColor;
                }
            }
            if (!TextUtils.isEmpty(customConfigUi.getBottomTipsContext())) {
                if (maskView != null) {
                    maskView.bottomTipsText = customConfigUi.getBottomTipsContext();
                }
            }
            if (takePhotoButton != null
                    && customConfigUi.getTakePicturesResId() != -2) {
                takePhotoButton.setBackgroundResource(customConfigUi.getTakePicturesResId());
            }
            if (albumButton != null
                    && customConfigUi.getImageSelectResId() != -2) {
                albumButton.setBackgroundResource(customConfigUi.getImageSelectResId());
            }
            if (backButton != null
                    && customConfigUi.getBackActionIconResId() != -2) {
                backButton.setImageResource(customConfigUi.getBackActionIconResId());
            }

            // The custom flash icons take effect only when both are set, so the off icon is shown
            // at once to match the initial unlit state.
            if (customConfigUi.getLightImageOnResId() != -2
                    && customConfigUi.getLightImageOffResId() != -2) {
                lightOffResId = customConfigUi.getLightImageOffResId();
                lightOnResId = customConfigUi.getLightImageOnResId();
                if (flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }
            if (customConfigUi.getSuccessRemindTextColor() != -2) {
                successRemindTextColor = customConfigUi.getSuccessRemindTextColor();
                if (maskView != null) {
                    maskView.setMaskTipsLightColor(successRemindTextColor);
                }
            }
            // The status bar color is passed on without a -2 check.
            setStatusBarColor(customConfigUi.getStatusBarColor());
        }

        // Called after customization, so a custom no-card tip set in CustomConfigUi is already
        // applied.
        updateMaskTips();
        Activity activity = getActivity();
        if (activity != null && maskView != null) {
            OcrType type = cache.getCurrentOcrType();
            // A null type means the shared cache lost its state (logged as a killed process). The
            // screen is finished instead of showing a wrong frame.
            if (type == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            } else {
                // 取景框样式按 OcrType 的序号选择
                switch (type.ordinal()) {
                    case 4:
                    case 11:
                        maskView.setCardMode(activity, 3);
                        break;
                    case 12:
                        maskView.setCardMode(activity, 2);
                        break;
                    case 13:
                    case 14:
                        maskView.setCardMode(activity, 4);
                        break;
                    case 15:
                    case 16:
                        maskView.setCardMode(activity, 5);
                        break;
                    default:
                        break;
                }
            }
        }

        // Capture stays disabled for the whole life of the screen; onDestroy re-enables it.
        setCaptureEnabled(false);

        // A weak reference lets the shared cache reach this fragment without keeping it alive
        // after destruction.
        cache.fragmentRef = new WeakReference<>(this);

        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "onViewCreated!");

        // A double-side flow restarts at the first side whenever the view is created again.
        DouSideStateEntity douSideState = cache.douSideStateEntity;
        if (douSideState != null
                && douSideState.getDoubleSideConfig() != null) {
            cache.douSideStateEntity.updateState(DouSideStateEntity.CURRENT_FIRST_STATE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching the listener here means surface events start arriving once the fragment is
        // started.
        if (surfaceTextureListener != null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "add startCameraSurfaceHolder!");
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only later resumes reopen the camera, because on first resume the permission path is the
        // one that opens it.
        if (cameraHolder != null && (!firstResume)) {
            cameraHolder.openCamera(getCameraContext());
        }
        firstResume = false;
        if (showingClipWait) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "isShowingClipWait!");
            return;
        }
        // Detection restarts only after the framework is initialized, and not while a clip or
        // compression wait is shown.
        if (sdkInitialized) {
            resetDetectState();
        }
    }

    /**
     * Returns true and adds an idcard_only config only when custom UI enables ID-card mode, the
     * model file is among the assets in models/OcrModels, and the type is ID front or back. Each
     * failed condition is logged and returns false, and the caller then writes idcard_only=false.
     */
    public final boolean updateIdCardModel(JSONObject youTuConfig) throws JSONException {
        CustomConfigUi customConfigUi = SdkCommonCache.Holder.INSTANCE.customConfigUi;

        if (customConfigUi == null) {
            SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "updateByModelType customConfigUi is null");
            return false;
        }

        if (!customConfigUi.isOnIdCardMode()) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "updateByModelType not use id card mode!");
            return false;
        }

        Context context = getAppContext();


        boolean hasIdModel = false;
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            try {
                // A listing error is logged and handled like a missing model. A null context also
                // leaves hasIdModel false.
                String[] list = assetManager.list("models/OcrModels");
                for (int i = 0; i < list.length; i++) {
                    if (list[i].equals("subject_idcard.iap")) {
                        hasIdModel = true;
                        break;
                    }
                }
            } catch (IOException e) {
                SdkLogUtils.Holder.INSTANCE.logInfo("[ocr-log]", "e: " + e.getLocalizedMessage());
            }
        }

        if (!hasIdModel) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "updateByModelType not has model file");
            return false;
        }

        OcrType type = SdkCommonCache.Holder.INSTANCE.getCurrentOcrType();
        if (type == OcrType.IDCardOCR_FRONT
                || type == OcrType.IDCardOCR_BACK) {
            youTuConfig.put("idcard_only", true);
            SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "updateByModelType use idcard_only mode!");
            JSONObject idCardConfig = new JSONObject();
            idCardConfig.put("model_name", "subject_idcard.iap");
            // Direction trace: IDCardOCR_FRONT gives 1 and IDCardOCR_BACK gives 2. The 0 fallback
            // is only reached for other types.
            int frontDirection = type == OcrType.IDCardOCR_FRONT ? 1 : 0;
            idCardConfig.put("direction", type == OcrType.IDCardOCR_BACK ? 2 : frontDirection);
            JSONObject warningJO = new JSONObject();
            // Of the five warnings, only cover and miss are turned on.
            warningJO.put("cover", true);
            warningJO.put("miss", true);
            warningJO.put("copy", false);
            warningJO.put("remake", false);
            warningJO.put("reflect", false);
            idCardConfig.put("warning", warningJO);

            youTuConfig.put("idcard_only_config", idCardConfig);
            return true;
        }
        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "updateByModelType current type is not id card!");
        return false;
    }

    /**
     * Initializes the framework in a fixed order: camera present, not yet initialized, SDK config
     * present, holder present, license auth, framework config loaded, OCR type and detection
     * thresholds, timeout and mode, ID-card model, then youTuSdkHolder.init. Each early failure
     * reports OcrSdk.AuthLicenseError and finishes the activity.
     */
    public final void initYtSdkKitFramework() {
        if (cameraHolder == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment",
                    "initYtSDKKitFramework cameraHolder is null!");
            return;
        }
        if (sdkInitialized) {
            return;
        }
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig config = cache.ocrSdkConfig;
        if (config == null) {
            notifyProcessFailed("OcrSdk.AuthLicenseError", "get license is null");
            finishActivity();
            return;
        }
        String authFilepath = config.getLicenseFile();
        if (youTuSdkHolder == null) {
            notifyProcessFailed("OcrSdk.AuthLicenseError", "find youtuhelper is null");
            finishActivity();
            return;
        }
        // The license file path comes from OcrSDKConfig. Any non-zero result is reported with its
        // code, and the activity ends.
        int ret = YTCommonInterface.initAuthByAssets(authFilepath, "");
        if (ret != 0) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "init YTCommonInterface fail");
            notifyProcessFailed("OcrSdk.AuthLicenseError", "auth result code : " + ret);
            finishActivity();
            return;
        }
        WorkMode workModeType = cache.workMode;
        JSONObject frameworkConfig = null;
        boolean configReady = true;
        // A null context leaves frameworkConfig null. The later put calls then throw a
        // NullPointerException, which the JSONException catch does not handle.
        if (cache.youTuConfig == null) {
            Context context = cache.getContext();
            if (context != null) {
                cache.loadYouTuConfig(context);
            } else {
                configReady = false;
            }
        }

        if (configReady) {
            // 按工作模式选择框架类型
            int mode = workModeType.ordinal() != 1 ? 0 : 1;
            OcrFramework.FrameworkType frameworkType = OcrFramework.FrameworkType.YT_FW_UNKNOWN;
            if (mode != 0) {
                if (mode != 1) {
                    Log.e("YouTuConnecter", "error mode");
                } else {
                    frameworkType = OcrFramework.FrameworkType.YT_FW_OCR_TYPE;
                }
            }
            frameworkConfig = com.tencent.youtu.sdkkitframework.ocrframework.framework.h
                    .a(frameworkType, cache.youTuConfig);
        }

        try {
            // configureOcrType writes ocrtype and thresholds into the map first. The timeout, mode
            // and ID-card keys are then added to the same map.
            configureOcrType(frameworkConfig);
            if (frameworkConfig != null) {
                OcrSDKConfig ocrSDKConfig = cache.ocrSdkConfig;
                if (ocrSDKConfig != null) {
                    // modeType is refreshed from the config here, so the framework and this
                    // fragment use the same mode. Without a config it falls back to 2.
                    frameworkConfig.put("auto_timeout_ms", ocrSDKConfig.getAutoTimeout());
                    modeType = ocrSDKConfig.getModeType();
                    frameworkConfig.put("mode_type", modeType);
                } else {
                    modeType = 2;
                }
            }

            // Writes idcard_only=false whenever updateIdCardModel returned false, so the key is
            // present in either case.
            if (!updateIdCardModel(frameworkConfig)) {
                frameworkConfig.put("idcard_only", false);
            }
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment",
                    "youTuConfig type: " + frameworkConfig.getString("ocrtype"));
        } catch (JSONException e) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "changeYouTuOcrType fail e: " + e.getMessage());
        }

        Activity activity = getActivity();
        // The application context is passed, not the Activity, so the holder does not keep the
        // Activity.
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (youTuSdkHolder != null) {
            // The current mode is passed as the ordinal of modeHolder.currentMode, along with the
            // debug-log switch from the config.
            youTuSdkHolder.init(context, cameraHolder, frameworkConfig,
                    SdkCommonCache.Holder.INSTANCE.modeHolder.currentMode.ordinal(), config.isOpenDebugLog());
        }
        // Set even when the JSON step threw, so later preview callbacks do not run initialization
        // again.
        sdkInitialized = true;
    }

    /**
     * The holder is reused across album taps, but its event listener is installed again on every
     * call.
     */
    public final void initClipPhotoHolder() {
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }

        clipPhotoHolder.setClipPhotoEventListener(
                new ClipPhotoEventListener() {
                    @Override
                    public void doStartCompressImage() {
                        // Compression start stops the scan animation and sets showingClipWait, so
                        // frames are ignored while the loading dialog is shown.
                        stopScanAnimationAsync();
                        showingClipWait = true;
                        showDialog(loadingDialog);
                    }

                    @Override
                    public void getSelectPhotoUri(Uri uri) {
                        OcrSDKConfig config = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
                        if (config == null) {
                            SdkLogUtils.Holder.INSTANCE.logInfo(
                                    "BaseFragment", "getSelectPhotoUri ocrSDKConfig is null");
                            return;
                        }
                        // With the system clipper off, the picked URI opens the in-app
                        // ClipImageActivity. With it on, the URI is only logged, and the image
                        // arrives through sendBitmapWithBase64 instead.
                        if (!config.isUseSystemClip()) {
                            startClipWithUri(BaseFragment.this, uri);
                        } else {
                            SdkLogUtils.Holder.INSTANCE.logInfo(
                                    "BaseFragment", "getSelectPhotoUri isUseSystemClip() is true");
                        }
                    }

                    @Override
                    public void sendBitmapWithBase64(String base64) {
                        OcrSDKConfig config = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
                        if (config == null) {
                            onImageCaptured(base64);
                            return;
                        }
                        // The image is used directly when clipping is off or the system clipper
                        // already cropped it. Only local clipping goes through handleClipImage.
                        if (!config.isOpenClipImage()) {
                            onImageCaptured(base64);
                        } else if (config.isUseSystemClip()) {
                            onImageCaptured(base64);
                        } else {
                            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "use local clip!");
                            handleClipImage(base64);
                        }
                    }

                    @Override
                    public void sendClipPhotoError(String error) {
                        // An album or compression error ends the flow with a select-image error
                        // after hiding the loading dialog.
                        dismissDialog(loadingDialog);
                        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment",
                                "clipPhotoHolder error: " + error);
                        finishActivity();
                        String desc = getString(R.string.txt_select_image_error);
                        notifyProcessFailed("OcrSdk.InnerOcrErrorClipError", desc);
                    }
                });
    }

    /**
     * The clip screen must be started on the UI thread. When the fragment is detached, the
     * uncropped image goes straight to onImageCaptured.
     */
    public final void handleClipImage(final String base64) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> startClipWithBase64(base64, activity));
        } else {
            onImageCaptured(base64);
        }
    }

    /**
     * Wait state, dialog and animation are cleared before processImageBase64, because that call
     * may finish the activity or reset the cache.
     */
    public final void onImageCaptured(final String base64) {
        showingClipWait = false;
        dismissDialog(loadingDialog);
        stopScanAnimationAsync();
        processImageBase64(base64);
        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "image size:" + base64.getBytes().length);
    }

    /**
     * Turning the flash on prefers torch mode and falls back to ON. A RuntimeException, including
     * a null supported-modes list on cameras without flash, is logged, and flashOn and the icon
     * stay unchanged.
     */
    public final void setFlashMode(ImageButton lightImg, boolean openFlash) {
        if (cameraHolder == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "changFlashMode cameraHolder is null!");
            return;
        }

        Camera camera = cameraHolder.getCurrentCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!openFlash) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                lightImg.setBackgroundResource(lightOffResId);
            } else {
                List<String> allModes = parameters.getSupportedFlashModes();
                if (allModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                camera.setParameters(parameters);
                lightImg.setBackgroundResource(lightOnResId);
            }
            flashOn = openFlash;
        } catch (RuntimeException e) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "open flash error!");
        }
    }

    /**
     * Does nothing in manual mode. Otherwise it clears autoError, restarts detection and hides a
     * visible change-mode dialog.
     */
    public final void resetDetectState() {
        if (manualMode) {
            return;
        }
        manualMode = false;
        autoError = false;
        if (youTuSdkHolder != null) {
            youTuSdkHolder.restartDetect();
        }
        if (changeModeDialog != null && changeModeDialog.isShowing()) {
            dismissDialog(changeModeDialog);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed on every pause. Framework states are paused only when initialized
        // and still in auto mode.
        super.onPause();
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
        if (sdkInitialized && (!manualMode)) {
            if (youTuSdkHolder != null) {
                // The pause is announced through the holder's listener so it appears in the same
                // log stream as framework messages.
                if (youTuSdkHolder.listener != null) {
                    youTuSdkHolder.listener.logMessage("YouTuSdkHolder",
                            "YtSDKKitFramework doPause");
                }
                // 暂停框架中所有状态
                for (YtFSMBaseState state
                        : com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().f.values()) {
                    state.onPause();
                }
            }
        }
    }

    public void closeCamera() {
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        } else {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }

    /**
     * After an image has been sent and the camera closed on purpose, this does nothing, so the
     * permission callback cannot reopen it.
     */
    public final void reopenCamera() {
        if (cameraClosed) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "close camera already!");
            return;
        }
        if (cameraHolder != null) {
            cameraHolder.openCamera(getCameraContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissal is posted to the UI thread and skipped when the fragment is already detached.
        if (changeModeDialog.isShowing()) {
            dismissDialog(changeModeDialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dismissDialog keeps its own reference to the dialog, so clearing the fields right after
        // does not cancel the posted dismissal.
        dismissDialog(changeModeDialog);
        changeModeDialog = null;
        dismissDialog(loadingDialog);
        dismissDialog(doubleSideDialog);
        loadingDialog = null;
    }

    @Override
    public void onDestroy() {
        // Teardown order: dialogs, capture re-enabled, pooled buffer dropped, scan animation
        // ended, camera released, holder detached, framework singletons cleared, clip holder
        // released, shared cache reset.
        super.onDestroy();

        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "YtSDKKitFramework deInit");
        dismissDialog(changeModeDialog);
        changeModeDialog = null;

        setCaptureEnabled(true);

        FrameBufferPool bufferPool = FrameBufferPool.Holder.INSTANCE;
        // The pooled buffer is dropped under the pool's class lock, the same lock other code can
        // use when it synchronizes on FrameBufferPool.
        synchronized (FrameBufferPool.class) {
            bufferPool.cachedBuffer = null;
        }

        if (maskView != null) {
            ValueAnimator valueAnimator = maskView.scanAnimator;
            if (valueAnimator != null) {
                // end() is called before the listeners are removed, so any listener still attached
                // sees the animation finish once.
                valueAnimator.end();
                valueAnimator.removeAllListeners();
                maskView.scanAnimator = null;
            }
        }

        if (cameraHolder != null) {
            cameraHolder.release();
        }
        if (youTuSdkHolder != null) {
            // The listener is detached so that framework callbacks arriving late do not touch this
            // destroyed fragment.
            if (youTuSdkHolder.listener != null) {
                youTuSdkHolder.listener = null;
            }
            if (youTuSdkHolder.cameraHolder != null) {
                youTuSdkHolder.cameraHolder = null;
            }
            // 释放 YouTu 框架的单例
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f", "sdkkit framework  deinit");
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.net.a.class) {
                com.tencent.youtu.sdkkitframework.ocrframework.net.a network =
                        com.tencent.youtu.sdkkitframework.ocrframework.net.a.b;
                if (network != null) {
                    Iterator<Map.Entry<Integer, Thread>> iterator = network.a.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Thread> entry = iterator.next();
                        if (entry.getValue() == null) {
                            network.a.remove(entry.getKey());
                            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("a",
                                    (Object) ("network remove " + entry.getKey()));
                            break;
                        }
                    }
                }
                com.tencent.youtu.sdkkitframework.ocrframework.net.a.b = null;
            }
            com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().c();
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.r != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.r = null;
                }
            }
            com.tencent.youtu.sdkkitframework.ocrframework.common.d.b().a();
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.common.d.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.common.d.f != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.common.d.f = null;
                }
            }
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a = null;
            synchronized (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.class) {
                if (com.tencent.youtu.sdkkitframework.ocrframework.framework.c.r != null) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.r = null;
                }
            }
        }
        if (clipPhotoHolder != null) {
            Log.e("BaseFragment", "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        cache.reset();
        CustomConfigUi customConfigUi = cache.customConfigUi;
        // onMainViewDestroy fires under the same custom-layout condition as onMainViewCreate in
        // addLayout, so the two calls come in pairs.
        if (customConfigUi != null
                && (customConfigUi.getLandscapeLayoutResId() != -2
                || cache.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener eventListener = cache.eventListener;
            if (eventListener != null) {
                eventListener.onMainViewDestroy();
            }
        }
    }

    //////////////////////////// common ////////////////////////////


    public final void initButtons() {
        // The photo button is hidden first and then shown only for modeType 0, the manual capture
        // mode.
        takePhotoButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(v -> setFlashMode(flashButton, !flashOn));

        albumButton.setOnClickListener(v -> onTimeoutStop());

        takePhotoButton.setOnClickListener(
                v -> takePhotoOneShot());

        if (modeType == 0) {
            takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            takePhotoButton.setVisibility(View.GONE);
        }
        try {
            OcrType type = SdkCommonCache.Holder.INSTANCE.getCurrentOcrType();
            if (type == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            }
            // A NullPointerException during the lookup, such as one caused by a null type, is
            // caught, and mask type 0 is used instead.
            maskView.setMaskViewType(ClipHelper.getMaskViewType(type));
        } catch (NullPointerException e) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "error in switch e: " + e.getLocalizedMessage());
            maskView.setMaskViewType(0);
        }
    }

    /**
     * Album entry: turns off the flash, makes sure clipPhotoHolder exists, sends a TimeoutStatus
     * "stop" event, then sets up compression and opens the picker.
     */
    public final void onTimeoutStop() {
        setFlashMode(flashButton, false);
        initClipPhotoHolder();

        SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "eventTimeoutStop!");
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("TimeoutStatus", "stop");
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrEventListener eventListener = cache.eventListener;
        if (eventListener != null) {
            eventListener.onEventParamMap(eventMap);
        }

        if (clipPhotoHolder == null) {
            return;
        }

        OcrSDKConfig config = cache.ocrSdkConfig;
        if (config == null) {
            clipPhotoHolder.startSelectAlbum(getActivity(), true);
        } else {
            // Compression-level mapping shared with sendYuvImage: ordinal 1 becomes level 2, and
            // every other ordinal becomes level 1.
            clipPhotoHolder.setCompressLevel(
                    config.getCompressLevel().ordinal() == 1 ? 2 : 1);
            Point size = config.getMinCompressSize();
            if (size == null) {
                // Used when the config sets no minimum compress size.
                size = new Point(516, 380);
            }
            clipPhotoHolder.setCompressImageSize(size);

            // Cropping inside the picker is requested only when clipping is on and the system
            // clipper is chosen. Both branches pass the same size limit in KB.
            if (config.isOpenClipImage()
                    && config.isUseSystemClip()) {
                clipPhotoHolder.startSelectAlbum(
                        getActivity(), true, config.getMinCompressUpperLimitKb());
            } else {
                clipPhotoHolder.startSelectAlbum(
                        getActivity(), false, config.getMinCompressUpperLimitKb());
            }
            // With the in-app clipper, the holder returns only the URI, which getSelectPhotoUri
            // then passes to startClipWithUri.
            if (config.isUseSystemClip()) {
                clipPhotoHolder.setReturnOnlyUri(false);
            } else {
                clipPhotoHolder.setReturnOnlyUri(true);
            }
        }
    }

    /**
     * Registers a one-time preview callback, so only the next frame goes to onOneShotPhoto. Camera
     * errors are logged and the tap is ignored.
     */
    public final void takePhotoOneShot() {
        if (cameraHolder == null) {
            return;
        }
        try {
            Camera camera = cameraHolder.getCurrentCamera();
            if (camera != null) {
                camera.setOneShotPreviewCallback(
                        (data, shotCamera) -> onOneShotPhoto(data, shotCamera));
            }
        } catch (RuntimeException exception) {
            SdkLogUtils.Holder.INSTANCE.logInfo(
                    "BaseFragment", "sendEventTakePhoto error, e: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Manual shot: converts the frame, wraps it for the preview rect, queues a TakePhotoTask when
     * the holder exists, then sends the image as a result and recycles the buffer.
     */
    private void onOneShotPhoto(byte[] data, Camera camera) {
        // Clears autoError so that a manual shot after a timeout is not blocked by the timeout
        // guards.
        autoError = false;
        if (cameraHolder == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "take one shot for cameraHolder is null!");
            return;
        }
        byte[] frameData = convertFrameData(data, cameraHolder.getCameraSize());
        Rect cardRect = maskView.getPreViewRect();
        if (cardRect == null || frameData == null) {
            // 回收内存
            FrameBufferPool.Holder.INSTANCE.recycle(frameData);
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "previewRect or newData is null!");
            return;
        }
        YuvImage yuvImage = new YuvImage(
                frameData, ImageFormat.NV21, cardRect.width(), cardRect.height(), null);
        if (youTuSdkHolder != null) {
            com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().a(
                    new TakePhotoTask(youTuSdkHolder));
        } else {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "take one shot for youTuSdkHolder is null!");
        }

        // The buffer is recycled only after sendYuvImage has compressed the image, because the
        // YuvImage was built from it.
        sendYuvImage(yuvImage);
        // 回收内存
        FrameBufferPool.Holder.INSTANCE.recycle(frameData);
    }

    /**
     * Auto-mode frame path. Frames are dropped in manual mode, after a timeout, while focusing,
     * before the camera exists, and while a clip or compression wait is shown. Any converted
     * buffer is returned to the pool on every path past the gate.
     */
    public final void onFrameData(byte[] data) {
        if (!manualMode
                && (!autoError)
                && (!focusing)
                && (cameraHolder != null)
                && (!showingClipWait)) {
            byte[] frameData = convertFrameData(data, cameraHolder.getCameraSize());
            Rect cardRect = maskView.getPreViewRect();
            if (youTuSdkHolder != null
                    && cardRect != null
                    && frameData != null) {
                // The frame size comes from the mask preview rect, not the camera size, because
                // convertFrameData returns data for that rect.
                int w = cardRect.width();
                int h = cardRect.height();
                long currentTimeMillis = System.currentTimeMillis();
                // 时间戳异常的帧不送入框架
                if (currentTimeMillis > 946684800000L) {
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c kitFramework =
                            com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b();
                    if (kitFramework.j) {
                        com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b frame = kitFramework.new b();
                        frame.a = frameData;
                        frame.b = w;
                        frame.c = h;
                        frame.d = 1;
                        frame.e = currentTimeMillis;
                        // 帧队列最多保留 20 帧，满时丢弃最旧的一帧
                        if (kitFramework.l.size() >= 20) {
                            kitFramework.l.poll();
                            if (com.tencent.youtu.sdkkitframework.ocrframework.common.c.e_3 >= 1) {
                                com.tencent.youtu.sdkkitframework.ocrframework.common.c.b("c",
                                        "[YoutuLog]-[WARN]-drop frame",
                                        null);
                            }
                        }
                        kitFramework.l.add(frame);
                        kitFramework.o = System.currentTimeMillis();
                    }
                }
            }
            // 回收内存
            FrameBufferPool.Holder.INSTANCE.recycle(frameData);
        }
    }

    /**
     * Compresses the frame, encodes it as base64 without line breaks and hands it to
     * processImageBase64. The camera closes afterwards unless a first side was just captured.
     */
    public final void sendYuvImage(final YuvImage yuvImage) {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrSDKConfig config = cache.ocrSdkConfig;
        int imageLevel = 1;
        if (config != null) {
            imageLevel = config.getCompressLevel().ordinal() == 1 ? 2 : 1;
        }

        byte[] imageToBytes = ImageCompressUtils.doCompressYuvImage(yuvImage, imageLevel);
        // A failed compression is reported but does not finish the activity.
        if (imageToBytes == null) {
            notifyProcessFailed("OcrSdk.InnerOcrError",
                    "error for get CompressYuvImage!");
            return;
        }

        String base64Image = Base64.encodeToString(imageToBytes, Base64.NO_WRAP);
        // The state is read before processImageBase64, because that call moves the first side to
        // the second. Trace: with state FIRST, processing switches to SECOND and the camera stays
        // open; with SECOND or NO_STATE, the camera closes.
        int currentState = DouSideStateEntity.NO_STATE;
        DouSideStateEntity douSideState = cache.douSideStateEntity;
        if (douSideState != null) {
            currentState = douSideState.getCurrentState();
        }
        processImageBase64(base64Image);

        if (currentState == DouSideStateEntity.NO_STATE
                || currentState == DouSideStateEntity.CURRENT_SECOND_STATE) {
            cameraClosed = true;
            closeCamera();
        }
    }

    /**
     * The double-side prompt is built as a remind dialog. One button ends the flow as a user
     * cancel, and the other resets the scan for the second side.
     */
    private Dialog createDoubleSideDialog(Context context, boolean isLandscape) {
        return ClipHelper.createRemindDialog(getActivity(),
                context.getString(R.string.txy_doubule_side_dialog_title),
                context.getString(R.string.txy_doubule_side_dialog_title_info),
                context.getString(R.string.txy_ocr_ok),
                context.getString(R.string.txy_ocr_cancel),
                isLandscape,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDoubleSideOk(v);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDoubleSideCancel(v);
                    }
                });
    }

    private  void onDoubleSideCancel(View v) {
        resetScanViewAsync();
    }

    /**
     * Finishes and reports a user cancel, so this choice leaves the flow with only the first side
     * stored.
     */
    private void onDoubleSideOk(View v) {
        finishActivity();
        ClipHelper.handleUserCancel(getActivity());
    }

    /**
     * Runs on the UI thread. It rebuilds the mask for the now-current second-side type, clears the
     * frame state and tips, closes the prompt, and restarts detection 500 ms later.
     */
    public final void resetScanViewAsync() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (maskView != null) {
                    maskView.setMaskViewType(
                            ClipHelper.getMaskViewType(
                                    SdkCommonCache.Holder.INSTANCE.getCurrentOcrType()));
                    maskView.postInvalidate();
                    maskView.setFrameState(0);
                    updateMaskTips();
                    if (doubleSideDialog != null) {
                        dismissDialog(doubleSideDialog);
                    }
                    maskView.postDelayed(() ->
                                    onScanRestartDelayed(),
                            500);
                }
            });
        }
    }

    private void onScanRestartDelayed() {
        resetDetectState();
    }

    public final void stopScanAnimationAsync() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> stopScanAnimation());
        }
    }

    /**
     * scanRunning is cleared before the cancel, so a second call finds nothing running and
     * returns.
     */
    private void stopScanAnimation() {
        if (maskView != null) {
            ValueAnimator valueAnimator = maskView.scanAnimator;
            if (valueAnimator != null
                    && maskView.scanRunning) {
                maskView.scanRunning = false;
                valueAnimator.cancel();
                maskView.invalidate();
            }
        }

    }

    /**
     * Runs on the UI thread once the camera opens. It lets the subclass set up its UI, sets
     * manualMode for modeType 0, starts the texture preview, and sends the CenterMarkRect to the
     * event listener.
     */
    private void onCameraReadyOnUi() {
        setupCameraUi();
        if (modeType == 0) {
            manualMode = true;
        }
        if (surfaceTexture != null
                && cameraHolder != null
                && textureView != null) {
            cameraHolder.startPreviewWithTexture(textureView, surfaceTexture);
        }
        if (maskView != null) {
            Rect cardRecognizeRect = maskView.getCenterMarkRect();
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("CenterMarkRect", cardRecognizeRect);
            OcrEventListener eventListener = SdkCommonCache.Holder.INSTANCE.eventListener;
            if (eventListener != null) {
                eventListener.onEventParamMap(eventMap);
            }
        }
    }

    /**
     * Camera callbacks are moved to the UI thread. When the fragment is detached, the notice is
     * dropped.
     */
    public final void notifyCameraReady() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> onCameraReadyOnUi());
        }
    }

    /**
     * Listeners are installed before initCameraHolder so that no early camera event is missed.
     */
    public final void initCamera() {
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        cameraHolder.setLoggerCallBack(
                new CameraLoggerCallBack() {
                    @Override
                    public void logger(String tag, String msg) {
                        SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", msg);
                    }
                });
        cameraHolder.setEventListener(
                new CameraEventListener() {
                    @Override
                    public void onEventError(final int errorCode, String errorMsg) {
                        // Codes 4 to 6 only clear focusing so frames can flow again. They neither
                        // end the screen nor show an error.
                        if (errorCode == 4
                                || errorCode == 5
                                || errorCode == 6) {
                            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", errorMsg);
                            focusing = false;
                            return;
                        }
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        Context context = SdkCommonCache.Holder.INSTANCE.getResContext();
                        if (context == null) {
                            context = getAppContext();
                        }
                        String errorContent;
                        if (context == null) {
                            SdkLogUtils.Holder.INSTANCE.logInfo("CommonUtils", "create error msg, but context is null");
                            errorContent = "error";
                        } else {
                            int errorResId = R.string.txy_ai_camera_open_error;
                            // Text choice: 1 gives the open error, 2 the close error, 3 the
                            // preview error, and any other code is logged and keeps the open
                            // error. For example, code 7 shows the open error text.
                            if (errorCode != 1) {
                                if (errorCode == 2) {
                                    errorResId = R.string.txy_ai_camera_close_error;
                                } else if (errorCode == 3) {
                                    errorResId = R.string.txy_ai_camera_preview_error;
                                } else {
                                    SdkLogUtils.Holder.INSTANCE.logInfo("CommonUtils", "error code");
                                }
                            }
                            errorContent = context.getResources().getString(errorResId);
                        }
                        // Finishing and reporting run on the UI thread. Without an activity, the
                        // error is ignored.
                        activity.runOnUiThread(
                                () -> reportErrorAndFinish(errorContent));
                    }

                    private void reportErrorAndFinish(String errorContent) {
                        finishActivity();
                        notifyProcessFailed("OcrSdk.InnerOcrError", errorContent);
                    }

                    @Override
                    public void onCameraClosed() {
                        SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "Camera close success!");
                    }

                    @Override
                    public void onDataFrameCallBack(byte[] data) {
                        onFrameData(data);
                    }

                    @Override
                    public void onPreviewSucceed() {
                        Log.e("BaseFragment", "onPreviewSucceed!");
                        // Every successful preview calls startInitYtSdkKit, but
                        // initYtSdkKitFramework returns early once sdkInitialized is true.
                        startInitYtSdkKit();
                    }

                    @Override
                    public void onCameraSucceed() {
                        notifyCameraReady();
                    }

                    @Override
                    public void onAutoFocusSucceed() {
                        // focusing is cleared one second after a successful focus, so frames
                        // resume only then. Without maskView it stays set.
                        if (maskView != null) {
                            maskView.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            focusing = false;
                                            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "isFocusing = false");
                                        }
                                    },
                                    1000);
                        }
                        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "on auto focus succeed!");
                    }
                });
        CameraConfig cameraConfig = createCameraConfig();
        Context context = getCameraContext();
        cameraHolder.initCameraHolder(context, cameraConfig);
    }
    /**
     * Initialization runs on the UI thread. When detached, it runs on the calling thread instead.
     */
    public final void startInitYtSdkKit() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> initYtSdkKitFramework());
        } else {
            SdkLogUtils.Holder.INSTANCE.logInfo(
                    "BaseFragment", "get activity is null And try init youtu in current thread!");
            initYtSdkKitFramework();
        }
    }


    /**
     * 通用 API 区
     */
    public Context getAppContext() {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        Context context = cache.getContext();
        if (context != null) {
            return context;
        }
        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "SdkCommonCache getContext is null!");
        context = getActivity();
        if (context != null) {
            return context.getApplicationContext();
        }
        SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "current activity is null! Will return context is null");
        return null;
    }

    /**
     * show() is posted to the UI thread. A null dialog is logged, and when detached nothing
     * happens.
     */
    public final void showDialog(final Dialog dialog) {
        if (dialog != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (dialog != null)
                        dialog.show();
                });
            }
        } else {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "want show dialog， dialog is null!");
        }
    }

    public final void dismissDialog(final Dialog dialog) {
        if (dialog != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "want dismiss, dialog is null!");
        }
    }

    /**
     * finish() is posted to the UI thread, so code after this call in the same method still runs.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
        }
    }

    /**
     * Failures go to the OcrSDKKitBase singleton, which the host registered with.
     */
    public void notifyProcessFailed(String errCode, String errDesc) {
        OcrSDKKitBase.getInstance().notifyProcessFailed(errCode, errDesc);
    }

    /**
     * Optionally shows a custom explanation dialog, installs a grant or denial listener, then
     * either asks the system for permission or calls passPermissions at once when the permission
     * is already held.
     */
    public static void askForPermission(BaseFragment fragment) {
        int sdkVersion = Build.VERSION.SDK_INT;
        SdkLogUtils logUtils = SdkLogUtils.Holder.INSTANCE;
        logUtils.logDebug("BaseFragment", "begin askForPermission the sdk version is" + sdkVersion);
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = cache.customConfigUi;
        if (customConfigUi != null && customConfigUi.isShowCustomPermissionDialog()) {
            Context context = cache.getResContext();
            if (context == null) {
                context = fragment.getAppContext();
            }
            logUtils.logInfo("BaseFragment", "res context == null: " + (context == null));
            String customTitle = customConfigUi.getCustomPermissionDialogTitle();
            String customDetail = customConfigUi.getCustomPermissionDialogDetail();
            // The resource title is used only when the custom text is empty and a context exists.
            // For example, with an empty custom title and no context, the empty custom title is
            // shown.
            String title = TextUtils.isEmpty(customTitle) && context != null
                    ? context.getString(R.string.txy_permission_dialog_title) : customTitle;
            String detail = TextUtils.isEmpty(customDetail) && context != null
                    ? context.getString(R.string.txy_permission_dialog_detail) : customDetail;
            fragment.permissionDialog = new PermissionDialog(fragment.getActivity(), title, detail, false);
            fragment.permissionDialog.show();
        }
        PermissionsHandler permissionsHandler = PermissionsHandler.Holder.INSTANCE;
        Activity activity = fragment.getActivity();
        String[] permissions = REQUIRED_PERMISSIONS;
        PermissionsHandler.PermissionListener listener = new PermissionsHandler.PermissionListener() {
            @Override
            public void forbidPermissions() {
                SdkLogUtils.Holder.INSTANCE.logInfo("[ocr-log]", "forbidPermissions");
                Dialog dialog = fragment.permissionDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    fragment.permissionDialog = null;
                }
                OcrSDKConfig config = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
                // In album-only mode a denial keeps the screen open, so the album can still be
                // used.
                if (config != null && config.isSupportOnlyAlbumMode()) {
                    return;
                }
                fragment.finishActivity();
                fragment.notifyProcessFailed("OcrSdk.PermissionError", "OcrSdk.PermissionError");
            }

            @Override
            public void goSettingPermissions() {
                SdkLogUtils.Holder.INSTANCE.logInfo("[ocr-log]", "goSettingPermissions");
                // Going to settings only reports an error code. The activity is not finished here.
                fragment.notifyProcessFailed("OcrSdk.PermissionError_GoSetting", "OcrSdk.PermissionError_GoSetting");
            }

            @Override
            public void passPermissions() {
                Dialog dialog = fragment.permissionDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    fragment.permissionDialog = null;
                }
                fragment.initCamera();
                // initCamera creates and starts the holder, and reopenCamera then opens it unless
                // an image was already delivered.
                fragment.reopenCamera();
            }
        };
        // Without an activity, no listener is installed and no request is made, so the flow stays
        // waiting.
        if (activity == null) {
            logUtils.logInfo("PermissionsHandler", "checkPermissions context is null");
        } else {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                logUtils.logInfo("PermissionsHandler", "checkPermissions packageManager is null");
            } else {
                permissionsHandler.permissionListener = listener;
                ArrayList<String> deniedPermissions = new ArrayList<>();
                String packageName = activity.getPackageName();
                for (String permission : permissions) {
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    activity.requestPermissions(permissions, PermissionsHandler.REQUEST_CODE);
                } else {
                    // When nothing is denied, passPermissions runs synchronously on the calling
                    // thread.
                    listener.passPermissions();
                }
            }
        }
    }

    /**
     * Text is read from the resource context, or from the activity base context. A detached
     * fragment shows a plain toast on the app context. Otherwise the toast sits at the top, a
     * quarter of the screen height down; for example, 600 px on a 2400 px tall screen.
     */
    public final void showToast(int resId) {
        Activity activity = getActivity();
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        Context context = cache.getResContext();
        if (context == null) {
            if (activity != null) {
                context = activity.getBaseContext();
            }
        }
        if (activity == null) {
            Context appContext = cache.getContext();
            if (appContext != null) {
                Context textContext = context != null ? context : appContext;
                Toast.makeText(appContext, textContext.getString(resId), Toast.LENGTH_SHORT).show();
            }
        } else {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            Point screenSize = new Point(screenWidth, screenHeight);
            Toast toast = Toast.makeText(
                    activity.getApplicationContext(),
                    context.getString(resId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, screenSize.y / 4);
            toast.show();
        }
    }

    /**
     * The default tip is built as "please" + card type name + "hold in frame" from resources. A
     * custom no-card text wins, and without a resource context the tip is empty.
     */
    public final void updateMaskTips() {
        if (maskView == null) {
            return;
        }
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        Context context = cache.getResContext();
        OcrType type = cache.getCurrentOcrType();
        String tips;
        if (context == null) {
            tips = "";
        } else {
            CustomConfigUi customConfigUi = cache.customConfigUi;
            tips = customConfigUi != null && !TextUtils.isEmpty(customConfigUi.getNoCardTips())
                    ? customConfigUi.getNoCardTips()
                    : new StringBuilder(context.getString(R.string.txy_ocr_tip_please))
                    .append(ClipHelper.getOcrTypeName(context, type))
                    .append(context.getString(R.string.txy_ocr_tip_hold_in_kuang)).toString();
        }
        maskView.setMaskTips(tips);
    }

    /**
     * 业务逻辑API区
     */
    public void showDoubleSideDialog() {
        boolean isLandscape = false;
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        CustomConfigUi customConfigUi = cache.customConfigUi;
        if (customConfigUi != null) {
            isLandscape = customConfigUi.isLandscape();
        }

        Context context = cache.getResContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }


        if (doubleSideDialog == null) {
            doubleSideDialog = createDoubleSideDialog(context, isLandscape);
        }
        doubleSideDialog.show();
    }

    /**
     * Builds the timeout dialog and the loading dialog. The two button labels and the two actions
     * swap together, so the restart-detection action and the switch-to-manual action stay matched
     * to their texts in either order.
     */
    public final void showChangeModeDialog(boolean isLandscape) {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        Context context = cache.getResContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        String keepStr;
        String switchStr;
        CustomConfigUi customConfigUi = cache.customConfigUi;
        // False without custom UI, so the default order applies.
        boolean ifNeedChangeButtonMode = customConfigUi != null && !customConfigUi.isRemindDialogChangeModeTextOnLeft();
        if (ifNeedChangeButtonMode) {
            keepStr = context.getString(R.string.txy_ocr_cancel);
            switchStr = context.getString(R.string.txy_ocr_change_mode);
        } else {
            keepStr = context.getString(R.string.txy_ocr_change_mode);
            switchStr = context.getString(R.string.txy_ocr_cancel);
        }
        changeModeDialog = ClipHelper.createRemindDialog(getActivity(),
                context.getString(R.string.txy_ocr_tips),
                context.getString(R.string.txy_ocr_change_mode_info),
                keepStr,
                switchStr,
                isLandscape,
                false,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifNeedChangeButtonMode) {
                    switchToManualMode(BaseFragment.this);
                } else {
                    if (youTuSdkHolder != null) {
                        youTuSdkHolder.restartDetect();
                    }
                    dismissDialog(changeModeDialog);
                }
            }
        },
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifNeedChangeButtonMode) {
                    if (youTuSdkHolder != null) {
                        youTuSdkHolder.restartDetect();
                    }
                    dismissDialog(changeModeDialog);
                } else {
                    switchToManualMode(BaseFragment.this);
                }
            }
        });

        // The loading dialog can be cancelled only when isCanCancelWaiting is true. Cancelling
        // finishes the activity and reports a user cancel.
        LoadingDialogInfo loadingInfo = new LoadingDialogInfo();
        loadingInfo.message = context.getString(R.string.txy_ocr_loading);
        OcrSDKConfig config = cache.ocrSdkConfig;
        if (config == null) {
            loadingDialog = ClipHelper.createLoadingDialog(getActivity(), loadingInfo, null);
        } else if (!config.isCanCancelWaiting()) {
            loadingDialog = ClipHelper.createLoadingDialog(getActivity(), loadingInfo, null);
        } else {
            loadingDialog = ClipHelper.createLoadingDialog(getActivity(), loadingInfo,
                    new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "cancel by use!");
                    finishActivity();
                    ClipHelper.handleUserCancel(getActivity());
                }
            });
        }
    }

    /**
     * Enters manual capture. It sends an event, optionally shows a toast, clears the frame state,
     * sets the manual tip resolved by name in the host package, shows the photo button and closes
     * the dialog. It needs an attached activity.
     */
    public static void switchToManualMode(BaseFragment fragment) {
        fragment.manualMode = true;
        fragment.autoError = false;
        SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "SwitchToManualMode!");
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("SwitchToManualMode", "SwitchToManualMode");
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrEventListener eventListener = cache.eventListener;
        if (eventListener != null) {
            eventListener.onEventParamMap(eventMap);
        }
        CustomConfigUi customConfigUi = cache.customConfigUi;
        if (customConfigUi != null && customConfigUi.isShowSwitchToManualToast()) {
            fragment.showToast(R.string.txy_ocr_change_mode_manual);
        }
        fragment.maskView.setFrameState(0);
        Resources resources = fragment.getResources();
        String packageName = fragment.getActivity().getPackageName();
        String maskString = resources.getString(
                fragment.getResources().getIdentifier("ocr_switch_to_manual", "string", packageName));
        fragment.maskView.setMaskTips(maskString);
        fragment.takePhotoButton.setVisibility(View.VISIBLE);
        fragment.dismissDialog(fragment.changeModeDialog);
    }

    /**
     * Writes the ocrtype and the default detection thresholds for each OCR type, then lets
     * applyDetectParams merge in startup overrides. A null type is handled as COMMON_OCR.
     * DriverLicenseOCR_BACK writes no ocrtype and keeps the value already in the config.
     */
    public final void configureOcrType(JSONObject config) throws JSONException {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrType type = cache.getCurrentOcrType();
        if (type == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo(
                    "BaseFragment", "getCurrentOcrType currentType is null");
            type = OcrType.COMMON_OCR;
        }
        OcrStartupConfig startupConfig = cache.startupConfig;
        if (type == OcrType.VinOCR
                || type == OcrType.GENERAL_VIN) {
            config.put("ocrtype", "vin");
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.1f;
            builder.validCountThreshold = 4;
            builder.targetAreaLowerRatio = 0.29f;
            builder.targetAreaUpperRatio = 1.76f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else if (type == OcrType.BusinessCardOCR
                || type == OcrType.COMMON_OCR
                || type == OcrType.HMT_RESIDENT_PERMIT_OCR
                || type == OcrType.Exit_Entry_HK_Macao_Card
                || type == OcrType.IDCardOCR_HK03
                || type == OcrType.IDCardOCR_HK18) {
            config.put("ocrtype", "business_card");
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.2f;
            builder.validCountThreshold = 3;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.2f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else if (type == OcrType.MLID_PASSPORT) {
            config.put("ocrtype", "business_card");
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.25f;
            builder.validCountThreshold = 3;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.35f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else if (type == OcrType.DriverLicenseOCR_BACK) {
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.3f;
            builder.validCountThreshold = 3;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.55f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else if (type == OcrType.LicensePlateOCR) {
            config.put("ocrtype", "carcard");
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.01f;
            builder.validCountThreshold = 4;
            builder.targetAreaLowerRatio = 0.16f;
            builder.targetAreaUpperRatio = 1.65f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else if (type == OcrType.DriverLicenseOCR_KOREA
                || type == OcrType.DriverLicenseOCR_PHI
                || type == OcrType.IDCardOCR_INDONESIA
                || type == OcrType.IDCardOCR_ML
                || type == OcrType.IDCardOCR_KOREA
                || type == OcrType.IDCardOCR_TH
                || type == OcrType.SSSID_PHI
                || type == OcrType.UMID_PHI
                || type == OcrType.TinID_PHI
                || type == OcrType.VoteID_PHI
                || type == OcrType.DriverLicenseOCR_ML
                || type == OcrType.DriverLicenseOCR_THAI
                || type == OcrType.DriverLicenseOCR_INDONESIA) {
            config.put("ocrtype", "business_card");
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.2f;
            builder.validCountThreshold = 3;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.2f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
        } else {
            // The last branch covers every type not named above: BankCardOCR maps to creditcard,
            // and all other types map to idcard, using the strictest valid count of 5.
            if (type == OcrType.BankCardOCR) {
                config.put("ocrtype", "creditcard");
            } else {
                config.put("ocrtype", "idcard");
            }
            OcrStartupConfig.Builder builder = new OcrStartupConfig.Builder();
            builder.blurThreshold = 0.3f;
            builder.validCountThreshold = 5;
            builder.targetAreaLowerRatio = 0.35f;
            builder.targetAreaUpperRatio = 1.2f;
            OcrStartupConfig defaultConfig = new OcrStartupConfig(builder);
            applyDetectParams(config, startupConfig, defaultConfig);
            if (startupConfig != null) {
                SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "ocrStartupConfig : " + startupConfig.toString());
            }
            SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "defaultConfig : " + defaultConfig.toString());
        }
    }

    /**
     * Without startup config, all five defaults are written. Otherwise, a value of 0 in the first
     * four fields means unset and falls back to the default. For example, blur 0 and count 7 give
     * the default blur and count 7.
     */
    public final void applyDetectParams(
            JSONObject config,
            OcrStartupConfig ocrAlgoConfig,
            OcrStartupConfig defaultAlgoConfig) throws JSONException {
        if (ocrAlgoConfig == null) {
            config.put("blur_threshold", defaultAlgoConfig.blurThreshold);
            config.put("valid_count_threshold", defaultAlgoConfig.validCountThreshold);
            config.put("target_area_lower_ratio", defaultAlgoConfig.targetAreaLowerRatio);
            config.put("target_area_upper_ratio", defaultAlgoConfig.targetAreaUpperRatio);
            config.put("edge_detect_inner_padding", defaultAlgoConfig.edgeDetectInnerPadding);
        } else {
            if (ocrAlgoConfig.blurThreshold != 0) {
                config.put("blur_threshold", ocrAlgoConfig.blurThreshold);
            } else {
                config.put("blur_threshold", defaultAlgoConfig.blurThreshold);
            }

            if (ocrAlgoConfig.validCountThreshold != 0) {
                config.put("valid_count_threshold", ocrAlgoConfig.validCountThreshold);
            } else {
                config.put("valid_count_threshold", defaultAlgoConfig.validCountThreshold);
            }

            if (ocrAlgoConfig.targetAreaLowerRatio != 0) {
                config.put("target_area_lower_ratio", ocrAlgoConfig.targetAreaLowerRatio);
            } else {
                config.put("target_area_lower_ratio", defaultAlgoConfig.targetAreaLowerRatio);
            }

            if (ocrAlgoConfig.targetAreaUpperRatio != 0) {
                config.put("target_area_upper_ratio", ocrAlgoConfig.targetAreaUpperRatio);
            } else {
                config.put("target_area_upper_ratio", defaultAlgoConfig.targetAreaUpperRatio);
            }

            // For edge padding the unset marker is 10, not 0. A startup padding of 10 writes the
            // default's padding.
            if (ocrAlgoConfig.edgeDetectInnerPadding != 10) {
                config.put("edge_detect_inner_padding", ocrAlgoConfig.edgeDetectInnerPadding);
            } else {
                config.put("edge_detect_inner_padding", defaultAlgoConfig.edgeDetectInnerPadding);
            }
        }
    }

    /**
     * Only in ID-card mode for front or back: the generic orientation error becomes a
     * side-specific one, head for front and badge for back. Other ids come back unchanged.
     */
    public static int adjustErrorStringRes(BaseFragment fragment, int resId) {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        OcrType type = cache.getCurrentOcrType();
        if (type != null
                && (type == OcrType.IDCardOCR_FRONT
                || type == OcrType.IDCardOCR_BACK)) {
            CustomConfigUi customConfigUi = cache.customConfigUi;
            if (customConfigUi != null
                    && customConfigUi.isOnIdCardMode()) {
                if (resId == R.string.ocr_card_orientation_error) {
                    resId = type == OcrType.IDCardOCR_FRONT
                            ? R.string.ocr_card_orientation_head_side
                            : R.string.ocr_card_orientation_badge_side;
                }
            }
        }
        return resId;
    }

    /**
     * Final step for every image. It optionally gzips the base64 text and encodes it again, then
     * stores a first side or reports the result and resets the shared cache.
     */
    public void processImageBase64(String base64) {
        OcrSDKConfig config = SdkCommonCache.Holder.INSTANCE.ocrSdkConfig;
        boolean isOpenGzip = config != null && config.isOpenGzip();

        if (isOpenGzip) {
            try {
                Log.e("BaseFragment", "do changeImageBase64!");
                base64 = Base64.encodeToString(
                        GzipUtils.compress(base64), Base64.NO_WRAP);
            } catch (Exception exception) {
                SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "");
                // A compression failure empties the string, so the check below reports it as a
                // base64 error.
                base64 = "";
            }
        }
        if (TextUtils.isEmpty(base64)) {
            notifyProcessFailed("OcrSdk.InnerOcrError", "base64 image error!");
            return;
        }

        int currentState = DouSideStateEntity.NO_STATE;
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        DouSideStateEntity douSideState = cache.douSideStateEntity;
        if (douSideState != null) {
            currentState = douSideState.getCurrentState();
        }

        DoubleSideConfig sideConfig = null;
        DouSideStateEntity douSideStateEntity = cache.douSideStateEntity;
        if (douSideStateEntity != null) {
            sideConfig = douSideStateEntity.getDoubleSideConfig();
        }

        // The first side is held back only when a double-side config exists. The second type
        // becomes current and the prompt opens, with no result reported yet.
        if (currentState == DouSideStateEntity.CURRENT_FIRST_STATE
                && sideConfig != null) {
            SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "double finish first");
            if (douSideState != null) {
                douSideState.setBase64Image(base64);
            }

            if (douSideState != null
                    && douSideState.getDoubleSideConfig() != null) {
                cache.douSideStateEntity.updateState(DouSideStateEntity.CURRENT_SECOND_STATE);
            }
            // The new current type drives the mask rebuilt in resetScanViewAsync for the second
            // side.
            cache.currentOcrType = sideConfig.getSecondType();
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showDoubleSideDialog);
            }
            return;
        }
        // With finishAfterResult, finishing is posted before the listener is called, so the
        // listener runs while the activity is still open.
        if (cache.finishAfterResult) {
            dismissDialog(loadingDialog);
            finishActivity();
        }

        if (currentState == DouSideStateEntity.CURRENT_SECOND_STATE) {
            SdkLogUtils.Holder.INSTANCE.logDebug("BaseFragment", "double second first");
            DouSideStateEntity secondSideEntity = cache.douSideStateEntity;
            if (secondSideEntity != null) {
                secondSideEntity.setBase64Image(base64);
            }
            ISDKDoubleSideListener doubleSideListener = cache.doubleSideListener;
            if (doubleSideListener != null) {
                HashMap<String, String> map = new HashMap<>();
                String first = "";
                if (douSideState != null) {
                    // Both images are read from the same state entity that stored them, keyed by
                    // side.
                    first = douSideState.getBase64Image(DouSideStateEntity.CURRENT_FIRST_STATE);
                }
                map.put("onSuccessFirstImage", first);
                String second = "";
                if (douSideState != null) {
                    second = douSideState.getBase64Image(DouSideStateEntity.CURRENT_SECOND_STATE);
                }

                map.put("onSuccessSecondImage", second);
                doubleSideListener.onProcessSucceed(map);
            }
            cache.reset();
        } else {
            ISDKKitImageResultListener imageResultListener = cache.imageResultListener;
            if (imageResultListener != null) {
                imageResultListener.onProcessSucceed(base64);
            }
            cache.reset();
        }
    }

    /**
     * Puts a listener and the decoded bytes on the shared ClipNotifier, then opens
     * ClipImageActivity. Each final callback clears the notifier, so a later clip starts from
     * empty state.
     */
    private void startClipWithBase64(final String base64, final Activity activity) {
        ClipNotifier clipNotify = ClipNotifier.Holder.INSTANCE;
        clipNotify.listener = new ClipListener() {
            @Override
            public void onSuccess(String outputString) {
                onImageCaptured(outputString);
                ClipNotifier.Holder.INSTANCE.clear();
            }

            @Override
            public void onError(String errorMsg) {
                showingClipWait = false;
                SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "Clip Error!: " + errorMsg);
                // On clip error, the uncropped original is used, so the capture still produces a
                // result.
                onImageCaptured(base64);
                ClipNotifier.Holder.INSTANCE.clear();
            }

            @Override
            public void showLoading() {
                stopScanAnimationAsync();
                showingClipWait = true;
                showDialog(loadingDialog);
            }

            @Override
            public void onCancel() {
                showingClipWait = false;
                dismissDialog(loadingDialog);
                SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "use cancel");
                showToast(R.string.txy_clip_cancel);
                ClipNotifier.Holder.INSTANCE.clear();
            }
        };
        clipNotify.fromUri = false;
        clipNotify.imageBytes = Base64.decode(base64, Base64.NO_WRAP);
        activity.startActivity(new Intent(activity, ClipImageActivity.class));
    }

    /**
     * URI variant of the clip flow. The notifier is set up on the UI thread with fromUri=true.
     * Success sends the cropped image on, and cancel shows a toast and leaves the screen open.
     */
    public static void startClipWithUri(final BaseFragment fragment, final Uri uri) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            SdkLogUtils.Holder.INSTANCE.logInfo(
                    "BaseFragment", "error! callStartClipToolWith activity == null");
        } else {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ClipNotifier clipNotify = ClipNotifier.Holder.INSTANCE;
                            clipNotify.listener = new ClipListener() {
                                @Override
                                public void onSuccess(String outputString) {
                                    fragment.onImageCaptured(outputString);
                                    ClipNotifier.Holder.INSTANCE.clear();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    fragment.showingClipWait = false;
                                    SdkLogUtils.Holder.INSTANCE.logInfo(
                                            "BaseFragment", "Clip Error!: " + errorMsg);
                                    // Unlike the base64 path there is no image to fall back on,
                                    // so a URI clip error ends the flow as an album error does.
                                    fragment.dismissDialog(fragment.loadingDialog);
                                    fragment.finishActivity();
                                    fragment.notifyProcessFailed("OcrSdk.InnerOcrErrorClipError",
                                            fragment.getString(R.string.txt_select_image_error));
                                    ClipNotifier.Holder.INSTANCE.clear();
                                }

                                @Override
                                public void showLoading() {
                                    fragment.showingClipWait = true;
                                    fragment.showDialog(fragment.loadingDialog);
                                }

                                @Override
                                public void onCancel() {
                                    fragment.showingClipWait = false;
                                    fragment.dismissDialog(fragment.loadingDialog);
                                    SdkLogUtils.Holder.INSTANCE.logInfo("BaseFragment", "use cancel");
                                    fragment.showToast(R.string.txy_clip_cancel);
                                    ClipNotifier.Holder.INSTANCE.clear();
                                }
                            };
                            clipNotify.fromUri = true;
                            clipNotify.imageUri = uri;
                            activity.startActivity(
                                    new Intent(activity, ClipImageActivity.class));
                        }
                    });
        }
    }

}
