package com.tencent.ocr.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.ocr.sdk.holder.ModeHolder;
import com.tencent.ocr.sdk.manager.LanguageManager;
import com.tencent.ocr.sdk.utils.SdkLogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK state shared by the entry, the scan screens and the clip screen.
 */
public class SdkCommonCache {

    public Context context;
    /** Built once at init: the texts of the configured language. */
    private Context resContext;
    public OcrSDKConfig ocrSdkConfig;
    public CustomConfigUi customConfigUi;
    public OcrType currentOcrType;
    public OcrEventListener eventListener;
    public ISDKKitImageResultListener imageResultListener;
    public ISDKDoubleSideListener doubleSideListener;
    /** Kept across reset, which only clears it. */
    public final DouSideStateEntity douSideStateEntity = new DouSideStateEntity();
    public boolean finishAfterResult = true;
    public WorkMode workMode = WorkMode.YT_SDK_WM_OCR;
    public final ModeHolder modeHolder = new ModeHolder();
    /**
     * Weak so a closed screen can still be collected; getFragment then returns null.
     */
    public WeakReference<BaseFragment> fragmentRef;
    public OcrParams imageParams;
    /** The framework's base configuration. */
    public JSONObject youTuConfig;
    /** Custom detection thresholds; null for the defaults. */
    public OcrStartupConfig startupConfig;

    /**
     * The instance is created the first time Holder is touched, which the JVM does once and
     * thread-safely.
     */
    public static final class Holder {
        public static final SdkCommonCache INSTANCE = new SdkCommonCache();
    }

    /**
     * Call this before any screen reads getResContext. createResContext needs both the context and
     * the config set first.
     */
    public void init(Context context, OcrSDKConfig config) {
        // The application context, so the shared cache does not keep an activity alive.
        this.context = context == null ? null : context.getApplicationContext();
        ocrSdkConfig = config;
        // A null config turns debug logging off.
        SdkLogUtils.Holder.INSTANCE.debugEnabled = config != null && config.isOpenDebugLog();
        resContext = createResContext();
    }

    public Context getContext() {
        return context;
    }

    /** The context whose resources follow the configured language; null before init. */
    public Context getResContext() {
        return resContext;
    }

    private Context createResContext() {
        if (context == null) {
            return null;
        }
        // Without a config the system language is used.
        LanguageStyle style = ocrSdkConfig == null ? LanguageStyle.AUTO : ocrSdkConfig.getLanguageStyle();
        Locale locale;
        switch (style) {
            case ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case SIMPLIFIED_CHINESE:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case TRADITIONAL_CHINESE:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case CUSTOMIZE_LANGUAGE:
                // An empty code keeps the system language. This case is only reached with a
                // config, since a null config picks AUTO.
                if (TextUtils.isEmpty(ocrSdkConfig.getLanguageCode())) {
                    return context;
                }
                locale = Locale.forLanguageTag(ocrSdkConfig.getLanguageCode());
                break;
            default:
                return context;
        }
        return LanguageManager.SingletonHolder.INSTANCE.updateLocale(context, locale);
    }

    public OcrType getCurrentOcrType() {
        return currentOcrType;
    }

    /** The name of the card being scanned. */
    public String getModeName() {
        Context resContext = getResContext();
        // Returns "" before init.
        return resContext == null ? "" : ClipHelper.getOcrTypeName(resContext, currentOcrType);
    }

    public void loadYouTuConfig(Context context) {
        youTuConfig = new JSONObject();
    }

    public BaseFragment getFragment() {
        return fragmentRef == null ? null : fragmentRef.get();
    }

    /**
     * Ends a run: the result listeners and the double-side state are cleared; the config, the UI
     * config and the screen stay for the closing screen and the next run.
     */
    public void reset() {
        imageResultListener = null;
        doubleSideListener = null;
        douSideStateEntity.reset();
        imageParams = null;
    }
}
