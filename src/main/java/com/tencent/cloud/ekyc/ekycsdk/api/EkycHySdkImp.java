/*
 * Holds the SDK's single shared state and runs one verification check at a time. init stores the
 * application context and starts logging, the base managers, and crash and event reporting.
 * startEkycCheck then validates the config and token, picks a mode from the token and opens
 * StateShowActivity. The last caller's callback, config and token stay in fields, so
 * reStartEkycCheck can replay them and later stages can answer through callErrorCallBack or
 * callSuccessCallBack. Data for the activity is handed over through the shared EkycStateManager
 * instance, not the Intent, and each result is also recorded as an event and uploaded.
 */
package com.tencent.cloud.ekyc.ekycsdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.manager.EkycBaseManager;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.entity.CardOCRConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.CommonCache;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.callback.CrashListener;
import com.tencent.could.component.common.ai.utils.CloudCrashHandler;
import com.tencent.could.huiyansdk.overseas.HuiYanOsApi;

import java.lang.ref.WeakReference;

public class EkycHySdkImp {

    public static final String TAG = "EkycHySdkImp";

    /**
     * Passed to the crash handler in initBuried as its filter string.
     */
    public static final String EKYC_FILTER = "com.tencent.cloud.ekyc";

    /**
     * Replaced by every startEkycCheck. The result methods report to whichever callback was set
     * last and skip it when it is null.
     */
    public EkycHyCallBack ekycHyCallBack;

    /**
     * State for the current check: reset at the start of each startEkycCheck, then filled with the
     * token, the check mode and the card OCR config.
     */
    public CommonCache commonCache;

    public EkycHyConfig ekycHyConfig;

    /**
     * Weak, so the SDK does not keep the context alive. getAppContext returns null before init or
     * once the context has been collected.
     */
    public WeakReference<Context> contextWeakReference;

    public WeakReference<Context> resContextWeakReference;

    /**
     * Set true only at the end of init. startEkycCheck fails with 12006 while it is false, and
     * release does not clear it.
     */
    public boolean inInit = false;

    private EkycHySdkImp() {
        commonCache = new CommonCache();
        commonCache.reset();
    }

    /**
     * Reports the failure with the current check's token. That token is an empty string when the
     * check failed before the token was stored. It then records an OnResult/ErrorCallBack event
     * and uploads it, even when no callback is set.
     */
    public void callErrorCallBack(int code, String message) {
        if (ekycHyCallBack != null) {
            ekycHyCallBack.onFail(code, message, commonCache.getEkycToken());
        }
        String errorInfo = BuriedPointManager.createErrorInfo(code, message);
        BuriedPointManager.getInstance().addBuriedPointInfo("OnResult", "ErrorCallBack", errorInfo);
        BuriedPointManager.getInstance().uploadBuriedPointInfo();
    }

    /**
     * Builds a result holding the current token for the callback, then records and uploads an
     * EkycSuccess event whether or not a callback is set.
     */
    public void callSuccessCallBack() {
        if (ekycHyCallBack != null) {
            EkycHyResult ekycHyResult = new EkycHyResult();
            ekycHyResult.setEkycToken(commonCache.getEkycToken());
            ekycHyCallBack.onSuccess(ekycHyResult);
        }
        BuriedPointManager.getInstance().addBuriedPointInfo("OnResult", "EkycSuccess");
        BuriedPointManager.getInstance().uploadBuriedPointInfo();
    }

    public CommonCache getCommonCache() {
        return commonCache;
    }

    public EkycHyConfig getEkycHyConfig() {
        return ekycHyConfig;
    }

    /**
     * Returns an empty string until startEkycCheck has accepted a non-null config.
     */
    public String getLicenseFile() {
        if (ekycHyConfig == null) {
            return "";
        }
        return ekycHyConfig.getLicenseName();
    }

    public Context getResContext() {
        if (resContextWeakReference == null) {
            return null;
        }
        return resContextWeakReference.get();
    }

    public Context getAppContext() {
        if (contextWeakReference == null) {
            return null;
        }
        return contextWeakReference.get();
    }

    /**
     * The context is stored first so the later steps and getAppContext can use it. inInit is set
     * last, so if any step throws, startEkycCheck keeps failing with 12006.
     */
    public void init(Context appContext) {
        contextWeakReference = new WeakReference<>(appContext);
        HuiYanOsApi.init(appContext);
        LogUtil.getInstance().init(appContext);
        EkycBaseManager.getInstance().init(appContext);
        initBuried(appContext);
        inInit = true;
    }

    private void initBuried(Context appContext) {

        // Starts crash capture for the ekyc module, limited by EKYC_FILTER.
        CloudCrashHandler.instance().init(appContext, "ekyc", true, EKYC_FILTER, true);

        // 设置自定义crash监听器
        // Set up custom crash listener
        CloudCrashHandler.instance().addCrashListener(new CrashListener() {
            @Override
            public void onCrash(String stackText) {
                // Empty stack text is dropped, so no blank Crash event is uploaded.
                if (TextUtils.isEmpty(stackText)) {
                    return;
                }
                BuriedPointManager.getInstance().addBuriedPointInfo("Crash", "Crash", stackText);
                BuriedPointManager.getInstance().uploadBuriedPointInfo();
            }
        });

        // Event reports carry a fixed SDK version string and the HuiYanOsApi version. init calls
        // HuiYanOsApi.init before this method.
        BuriedPointManager.getInstance().initBasePageInfo(appContext);

        BuriedPointManager.getInstance()
                .initManager("v1.0.0.13", false);

        BuriedPointManager.getInstance().setReflectVersion(HuiYanOsApi.getVersion());
    }

    /**
     * The arguments are read before startEkycCheck resets the cache, so the previous token
     * survives the reset. The card OCR config does not survive and must be set again.
     */
    public void reStartEkycCheck() {
        LogUtil.getInstance().debug(TAG, "reStartEkycCheck");
        startEkycCheck(commonCache.getEkycToken(), ekycHyConfig, ekycHyCallBack);
    }

    /**
     * Only logging is released. The callback, config, contexts and inInit keep their values, so a
     * later startEkycCheck still passes the init check.
     */
    public void release() {
        LogUtil.getInstance().release();
    }

    /**
     * startEkycCheck resets the cache, which drops this config, so set it after the check has
     * started.
     */
    public void setCardOcrConfig(CardOCRConfig cardOcrConfig) {
        if (commonCache != null) {
            commonCache.setCardOCRConfig(cardOcrConfig);
        }
    }

    public void setResContext(Context resContext) {
        this.resContextWeakReference = new WeakReference<>(resContext);
    }

    /**
     * Every path either starts an activity or reports an error.
     */
    public void startEkycCheck(String ekycToken, EkycHyConfig ekycHyConfig, EkycHyCallBack ekycHyCallBack) {
        // Clears the previous check's token and card OCR config. checkMode is left as it was and
        // is overwritten only when a valid mode character is found below.
        commonCache.reset();
        // Set first, so every answer below reaches this call's callback.
        this.ekycHyCallBack = ekycHyCallBack;
        if (ekycHyConfig == null) {
            // With no config the token has not been stored yet, so onFail receives an empty token.
            // The message is a localized string read through the application context.
            callErrorCallBack(12007,
                    getAppContext().getString(R.string.txy_ekyc_error_msg_check_param));
            return;
        }

        // The token is stored before the init check, so a 12006 failure still reports it to
        // onFail.
        EkycBaseManager.getInstance().setCurrentToken(ekycToken);
        commonCache.setEkycToken(ekycToken);

        EkycBaseManager.getInstance().setLanguageStyle(ekycHyConfig.getLanguageStyle());
        EkycBaseManager.getInstance().setLanguageCode(ekycHyConfig.getLanguageCode());

        // Stored only after the null check, so reStartEkycCheck and getLicenseFile see the last
        // accepted config.
        this.ekycHyConfig = ekycHyConfig;

        if (!inInit) {
            callErrorCallBack(12006, "");
            return;
        }
        // Default starting stage. The compare and liveness branches overwrite it with FACE_CHECK.
        EkycStateManager.InstanceHolder.instance.currentState = FlowStage.CARD_IDENTIFY;

        // An empty token is logged and reported as an unsupported token.
        if (TextUtils.isEmpty(ekycToken)) {
            LogUtil.getInstance().error(TAG, "token is null.");
            callErrorCallBack(12007, "Unsupported token！");
            return;
        }

        // token的第11位字符决定检查模式
        if (ekycToken.length() <= 10) {
            // A token of 10 or fewer characters has no index 10, so charAt below would throw. Such
            // tokens are rejected here instead.
            callErrorCallBack(12007, "Unsupported token！");
            return;
        }

        // Example: an 11-character token ending in '2' selects compare mode. '1' selects ekyc
        // mode, which starts at card identification with an OCR config, '3' selects liveness, and
        // any other character fails with 12007.
        if (ekycToken.charAt(10) == '1') {
            commonCache.setCheckMode("ekyc");
            startEkycMode();
        } else if (ekycToken.charAt(10) == '2') {
            commonCache.setCheckMode("compare");
            startLivenessRelatedMode();
        } else if (ekycToken.charAt(10) == '3') {
            commonCache.setCheckMode("liveness");
            startLivenessRelatedMode();
        } else {
            callErrorCallBack(12007, "Unsupported token！");
        }
    }

    /**
     * Shared by compare and liveness modes. It replaces CARD_IDENTIFY so the flow starts at face
     * check, and no OCR config is built.
     */
    private void startLivenessRelatedMode() {
        EkycStateManager.InstanceHolder.instance.currentState = FlowStage.FACE_CHECK;
        Context appContext = getAppContext();
        Intent intent = new Intent(appContext, StateShowActivity.class);
        // The application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Fills the shared EkycStateManager before the activity starts: an OCR config with the current
     * token and the config's region type, and the host as extraInfo.
     */
    private void startEkycMode() {
        Context appContext = getAppContext();

        OcrCheckConfig ocrCheckConfig = new OcrCheckConfig();
        ocrCheckConfig.setToken(commonCache.getEkycToken());
        ocrCheckConfig.setOcrType(ekycHyConfig.getOcrType());

        EkycStateManager stateManager = EkycStateManager.InstanceHolder.instance;
        stateManager.ocrCheckConfig = ocrCheckConfig;
        stateManager.extraInfo = CommonUtil.getHost();

        Intent intent = new Intent(appContext, StateShowActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);

        // Only this mode records the InitFinish event and the network type; the compare and
        // liveness modes do not.
        BuriedPointManager.getInstance().addBuriedPointInfo("InitSDK", "InitFinish");
        BuriedPointManager.getInstance().updateNetWorkType(getAppContext());
    }

    /**
     * 单例持有类
     */
    public static final class EkycHySdkImpHolder {

        /**
         * Created the first time the holder class is used. The JVM initialises a class once, so
         * getInstance returns the same object on every thread.
         */
        public static final EkycHySdkImp INSTANCE = new EkycHySdkImp();
    }

    public static EkycHySdkImp getInstance() {
        return EkycHySdkImpHolder.INSTANCE;
    }
}
