/*
 * Entry point that gates every scan on a completed initWithConfig and hands each scan to a detect
 * activity. All state lives in the SdkCommonCache singleton: listeners, the OCR type, UI config,
 * request parameters, the finish-after-result flag and the current fragment. Scans are launched
 * only as activities, and failures flow back through whichever listeners are stored there. The UI
 * helpers act on the fragment that cache holds and only log when none is set. release clears that
 * cache and the singleton together.
 */
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.ModeHolder;
import com.tencent.ocr.sdk.utils.SdkLogUtils;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK入口类
 */
public class OcrSDKKitBase {

    public static final String TAG = "OcrSDKKitBase";

    /**
     * volatile lets the unsynchronized null check in getInstance see a fully published instance.
     */
    public static volatile OcrSDKKitBase instance;

    public volatile boolean haveInit = false;

    public OcrSDKKitBase() {
    }

    /**
     * Only drops the reference. The shared cache is untouched, so release resets it separately.
     */
    public static void clearInstance() {
        if (instance == null) {
            return;
        }
        synchronized (OcrSDKKitBase.class) {
            instance = null;
        }
    }

    /**
     * 建议单例获取，全局使用一个实例
     */
    public static OcrSDKKitBase getInstance() {
        // Double-checked locking, so only one instance is ever created, and it is of type
        // OcrSDKKit.
        if (instance == null) {
            synchronized (OcrSDKKitBase.class) {
                if (instance == null) {
                    instance = new OcrSDKKit();
                }
            }
        }
        return instance;
    }

    public void startDoubleSideOcr(Activity activity, DoubleSideConfig doubleSideConfig, CustomConfigUi customConfigUi, boolean isExitOrOpen, ISDKDoubleSideListener listener) {
        // The cache is reset before any check, so even a rejected call clears the listeners and
        // state of the previous scan.
        SdkCommonCache.Holder.INSTANCE.reset();
        if (listener == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "doubleSideListener is null!");
            return;
        }
        // The listener is stored before the init and config checks, so onDoubleSideError can
        // report those failures to it.
        SdkCommonCache.Holder.INSTANCE.doubleSideListener = listener;
        if (!haveInit) {
            //未初始化
            onDoubleSideError("OcrSdk.CallInitFirst", "");
            return;
        }
        if (doubleSideConfig == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "doubleSideConfig is null!");
            onDoubleSideError("OcrSdk.ParamCheckError", "doubleSideConfig is null");
            return;
        }
        // If the cache holds no state entity, the config is not kept, but the first side still
        // launches.
        if (SdkCommonCache.Holder.INSTANCE.douSideStateEntity != null) {
            SdkCommonCache.Holder.INSTANCE.douSideStateEntity.updateState(DouSideStateEntity.NO_STATE);
            SdkCommonCache.Holder.INSTANCE.douSideStateEntity.setDoubleSideConfig(doubleSideConfig);
        }
        // The UI option can only turn finishing off. For example, isExitOrOpen true with
        // isNeedCurrentUIAfterScan true gives false, and isExitOrOpen false stays false.
        SdkCommonCache.Holder.INSTANCE.finishAfterResult = isExitOrOpen;
        if (SdkCommonCache.Holder.INSTANCE.finishAfterResult && customConfigUi != null) {
            SdkCommonCache.Holder.INSTANCE.finishAfterResult = !customConfigUi.isNeedCurrentUIAfterScan();
        }
        //默认以第一次为主
        startLocalProcessOcr(activity, doubleSideConfig.getFirstType(), customConfigUi);
    }


    /**
     * Reports the failure as a map with the keys onFailErrorCode and onFailErrorMsg. Nothing
     * happens if no two-sided listener is stored.
     */
    public void onDoubleSideError(String code, String msg) {
        ISDKDoubleSideListener ocrDoubleSideListener = SdkCommonCache.Holder.INSTANCE.doubleSideListener;
        if (ocrDoubleSideListener != null) {
            Map<String, String> mapErr = new HashMap<>();
            mapErr.put("onFailErrorCode", code);
            mapErr.put("onFailErrorMsg", msg);
            ocrDoubleSideListener.onProcessFailed(mapErr);
        }
    }

    /**
     * Notifies the single-image listener, then the two-sided one, and only after that resets the
     * cache. Resetting first would erase both listeners before they are called.
     */
    public void notifyProcessFailed(String code, String msg) {
        SdkCommonCache cache = SdkCommonCache.Holder.INSTANCE;
        ISDKKitImageResultListener processListener = cache.imageResultListener;
        if (processListener != null) {
            processListener.onProcessFailed(code, msg);
        }
        onDoubleSideError(code, msg);
        cache.reset();
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param ocrSDKConfig
     */
    public void initWithConfig(Context context, OcrSDKConfig ocrSDKConfig) {
        SdkCommonCache holder = SdkCommonCache.Holder.INSTANCE;
        // The work mode is always forced to YT_SDK_WM_OCR, whatever the config says.
        WorkMode workMode = holder.workMode = WorkMode.YT_SDK_WM_OCR;
        ModeHolder modeHolder = holder.modeHolder;
        // 根据工作模式选择框架类型
        int modeIndex = workMode.ordinal() != 1 ? 0 : 1;
        OcrFramework.FrameworkType frameworkType = OcrFramework.FrameworkType.YT_FW_UNKNOWN;
        if (modeIndex != 0) {
            if (modeIndex != 1) {
                Log.e("YouTuConnecter", "error mode");
            } else {
                frameworkType = OcrFramework.FrameworkType.YT_FW_OCR_TYPE;
            }
        }
        modeHolder.currentMode = frameworkType;
        holder.init(context, ocrSDKConfig);
        // Set only after holder.init returns, so an exception there leaves the SDK uninitialized
        // and later scans fail with CallInitFirst.
        haveInit = true;
    }

    /**
     * Stores the type and UI config in the cache before starting the activity. It picks the
     * landscape activity only when a non-null config requests landscape.
     */
    private void startLocalProcessOcr(Activity activity, OcrType ocrType, CustomConfigUi customConfigUi) {
        SdkCommonCache.Holder.INSTANCE.currentOcrType = ocrType;
        SdkCommonCache.Holder.INSTANCE.customConfigUi = customConfigUi;
        Intent ocr = new Intent(activity, customConfigUi != null && customConfigUi.isLandscape()
                ? OcrLandDetectActivity.class : OcrDetectActivity.class);
        // NEW_TASK plus CLEAR_TOP reuses an existing detect activity in the task and finishes any
        // activities above it, rather than stacking a new one.
        ocr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(ocr);
    }

    ///////////////////////////////////////////
    ////////////////暴露方法//////////////////
    ///////////////////////////////////////////

    public void setOcrEventListener(OcrEventListener ocrEventListener) {
        SdkCommonCache.Holder.INSTANCE.eventListener = ocrEventListener;
    }

    /**
     * Needs a fragment registered in the cache; otherwise it only logs an error.
     */
    public void showWaitingDialog() {
        BaseFragment fragment = SdkCommonCache.Holder.INSTANCE.getFragment();
        if (fragment == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "closeAllUi and fragment is null");
            return;
        }
        fragment.showDialog(fragment.loadingDialog);
    }

    public void closeAllUi() {
        BaseFragment fragment = SdkCommonCache.Holder.INSTANCE.getFragment();
        if (fragment == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "closeAllUi and fragment is null");
            return;
        }
        fragment.dismissDialog(fragment.loadingDialog);
        fragment.finishActivity();
    }

    /**
     * The runnable is silently dropped when it is null or the fragment is no longer attached to an
     * activity.
     */
    public void runUiThread(Runnable runnable) {
        Fragment fragment = SdkCommonCache.Holder.INSTANCE.getFragment();
        if (fragment == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "closeAllUi and fragment is null");
            return;
        }
        if (runnable != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Posts through the fragment's maskView with a delay of timeLong milliseconds. The runnable is
     * dropped if maskView is null.
     */
    public void runOnUiThreadDelay(Runnable runnable, long timeLong) {
        BaseFragment fragment = SdkCommonCache.Holder.INSTANCE.getFragment();
        if (fragment == null) {
            SdkLogUtils.Holder.INSTANCE.logError(TAG, "closeAllUi and fragment is null");
            return;
        }
        if (runnable != null && fragment.maskView != null) {
            fragment.maskView.postDelayed(runnable, timeLong);
        }
    }

    /**
     * 启动图片识别流程
     *
     * @param context      context
     * @param ocrType      ocrType
     * @param customConfig customConfig
     * @param deleteCache  deleteCache
     * @param listener     listener
     */
    public void startProcessOcrBaseImage(Activity context, OcrType ocrType, CustomConfigUi customConfig, boolean deleteCache, ISDKKitImageResultListener listener) {
        // Cleared first so parameters from an earlier scan never carry over. The overload below
        // sets them only after this call returns.
        SdkCommonCache.Holder.INSTANCE.imageParams = null;
        if (!haveInit) {
            if (listener != null) {
                // Without init, the listener is called directly and is not stored in the cache.
                listener.onProcessFailed("OcrSdk.CallInitFirst", "");
            }
            return;
        }
        SdkCommonCache.Holder.INSTANCE.finishAfterResult = deleteCache;
        if (SdkCommonCache.Holder.INSTANCE.finishAfterResult && customConfig != null) {
            SdkCommonCache.Holder.INSTANCE.finishAfterResult = !customConfig.isNeedCurrentUIAfterScan();
        }
        SdkCommonCache.Holder.INSTANCE.imageResultListener = listener;
        startLocalProcessOcr(context, ocrType, customConfig);
    }


    /**
     * 可以透传自定义参数
     *
     * @param activity     activity
     * @param ocrType      ocrType
     * @param ocrParams    ocrParams
     * @param customConfig customConfig
     * @param deleteCache  deleteCache
     * @param listener     listener
     */
    public void startProcessOcrBaseImage(Activity activity, OcrType ocrType, OcrParams ocrParams, CustomConfigUi
            customConfig, boolean deleteCache, ISDKKitImageResultListener listener) {
        // The activity is started before imageParams is assigned, so the parameters only reach it
        // if it reads them after this assignment.
        startProcessOcrBaseImage(activity, ocrType, customConfig, deleteCache, listener);
        SdkCommonCache.Holder.INSTANCE.imageParams = ocrParams;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After release, the next getInstance builds a fresh instance with haveInit false, so
        // initWithConfig must be called again.
        SdkCommonCache.Holder.INSTANCE.reset();
        SdkLogUtils.Holder.INSTANCE.clear();
        clearInstance();
    }

    public final String getVersion() {
        return "ocrsdk-base";
    }
}
