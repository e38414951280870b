/*
 * Runs a card OCR flow through OcrSDKKit and reports the outcome to the caller's
 * OcrResultCallback, with one shared instance in SingletonHolder. startOcr configures the kit and
 * starts a one- or two-sided capture; the kit listeners send the captured images to OcrRequester,
 * showing a waiting dialog for synchronous requests or a stepped progress dialog for asynchronous
 * ones. requestCallback closes those dialogs, then hands the result JSON to resultCallback,
 * reports a failure, or opens an error dialog whose retry runs startOcr again. checkConfig must be
 * set before startOcr, contextRef before any result arrives, and activityRef for any dialog to
 * appear.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.app.Activity;
import android.content.Context;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.base.view.ProgressBarWaitingDialog;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrRequestReq;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 仅提供OCR能力的SDK中间层，采用静态内部类实现单例模式
 */
public class OnlyOcrImp {
    private static final String TAG = "OnlyOcrImp";
    /**
     * Supplies strings and the context passed to OcrRequester; held weakly, so getContext may
     * return null.
     */
    public WeakReference<Context> contextRef;

    /**
     * startOcr reads this without a null check, so it must be set first; only resolveOcrType
     * tolerates null.
     */
    public OcrCheckConfig checkConfig;

    /**
     * The instance is created when this holder class is first loaded; requestCallback reads
     * resultCallback from it, not from the object that owns the callback.
     */
    public static final class SingletonHolder {
        public static final OnlyOcrImp instance = new OnlyOcrImp();
    }

    /**
     * Must hold an Activity, since it is cast for runOnUiThread and dialog windows; when empty,
     * the show and dismiss helpers only log.
     */
    public WeakReference<Context> activityRef;
    /**
     * Reused across errors until startOcr or notifyFail clears it, so its listener keeps the code
     * and message it was built with.
     */
    public ErrorInfoDialog errorDialog;

    public OcrResultCallback resultCallback;

    /**
     * Shown while a synchronous request is pending.
     */
    public WaitingOcrResultDialog waitingDialog;

    /**
     * Shown while an asynchronous request is pending; sized by the polling count and advanced by
     * onRequestAccepted.
     */
    public ProgressBarWaitingDialog progressDialog;

    /**
     * Clearing the field lets advanceProgress and later dismiss calls skip a closed dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Builds a new dialog on each call; runs on the UI thread through showWaitingDialog, which has
     * checked activityRef.
     */
    private void showWaitingDialogNow() {
        waitingDialog =
                new WaitingOcrResultDialog((Activity) activityRef.get());
        waitingDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
        waitingDialog.show();
    }

    public final void showWaitingDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error(TAG, "show waiting dialog activity is null");
        } else {
            ((Activity) activityRef.get()).runOnUiThread(this::showWaitingDialogNow);
        }
    }

    private void hideWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
    }

    public ISDKKitImageResultListener kitResultListener = new ISDKKitImageResultListener() {
        @Override
        public void onProcessSucceed(String sdkBizSsb) {
            // The one-sided capture's image string goes to the server asynchronously or
            // synchronously according to checkConfig, and either way the reply reaches
            // requestCallback; the polling count both sizes the progress dialog and is sent with
            // the request.
            if (checkConfig.isUseAsync()) {
                LogUtil.getInstance().error(TAG, "send base image with async!");
                showProgressDialogAsync(checkConfig.getAsyncCardOcrPullingTimes());
                // 异步云端ocr
                AsyncOcrRequestReq req = new AsyncOcrRequestReq();
                req.setImageBase64Front(sdkBizSsb);
                req.setAsyncCardOcrPullingTimes(checkConfig.getAsyncCardOcrPullingTimes());
                req.setAsyncCardOcrWaitTime(checkConfig.getAsyncCardOcrWaitTime());
                req.setAsyncCardOcrPullingWaitTime(checkConfig.getAsyncCardOcrPullingWaitTime());
                OcrRequester.getInstance().submitAsyncOcr(req, getContext(), requestCallback);
            } else {
                LogUtil.getInstance().error(TAG, "send base image with sync!");
                showWaitingDialog();
                OcrRequester.getInstance().submitOcrImage(sdkBizSsb, getContext(), requestCallback);
            }
        }

        @Override
        public void onProcessFailed(String sErrorCode, String sMessage) {
            // The kit's code and message are only logged; the user sees a fixed local-failure text
            // with no try count, and the dialog's retry restarts capture.
            LogUtil.getInstance().error(TAG, "onProcessFailed: code:" + sErrorCode + ", message: " + sMessage);
            showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_LOCAL_ERROR,
                    getContext().getString(R.string.txy_ocr_local_ver_fail_error), 0, true);
        }
    };

    /**
     * Defaults apply when EkycHyConfig is absent: automatic-or-manual detection, an auto timeout
     * of 20000, no custom layout (-2) and an empty language code.
     */
    public final void startOcr(final Context activity) {

        // Dropping the old dialog makes this run's first error build a new one whose listener
        // carries that error.
        errorDialog = null;

        OcrModeType ocrMode = OcrModeType.OCR_DETECT_AUTO_MANUAL;
        int ocrAutoTime = 20000;
        int customOcrLayout = -2;
        String languageName = "";

        EkycHyConfig ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (ekycHyConfig != null) {
            ocrMode = ekycHyConfig.getOcrModeType();
            ocrAutoTime = ekycHyConfig.getOcrAutoTimeout();
            customOcrLayout = ekycHyConfig.getCustomOcrLayoutResId();
            languageName = ekycHyConfig.getLanguageCode();
        }

        OcrSDKConfig.Builder builder = OcrSDKConfig.newBuilder();
        LanguageStyle style = LanguageStyle.AUTO;
        EkycHyConfig styleConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (null != styleConfig) {
            // Each of the SDK's languages maps to the kit's of the same name; an unknown value
            // falls back to AUTO.
            switch (styleConfig.getLanguageStyle()) {
                case AUTO:
                    style = LanguageStyle.AUTO;
                    break;
                case ENGLISH:
                    style = LanguageStyle.ENGLISH;
                    break;
                case SIMPLIFIED_CHINESE:
                    style = LanguageStyle.SIMPLIFIED_CHINESE;
                    break;
                case TRADITIONAL_CHINESE:
                    style = LanguageStyle.TRADITIONAL_CHINESE;
                    break;
                case CUSTOMIZE_LANGUAGE:
                    style = LanguageStyle.CUSTOMIZE_LANGUAGE;
                    break;
                default:
                    style = LanguageStyle.AUTO;
                    break;
            }
        }

        OcrSDKConfig config = builder
                .setLanguageStyle(style)
                .setLanguageCode(languageName)
                .setModeType(ocrMode)
                .setAutoTimeout(ocrAutoTime)
                .setOpenClipImage(true)
                .setIsUseSystemClip(false)
                .setLicenseFile(EkycHySdkImp.getInstance().getLicenseFile())
                .build();

        OcrSDKKit ocrKit = OcrSDKKit.getInstance();
        // The kit is initialised with this config before either capture start call below.
        ocrKit.initWithConfig(activity, config);
        // A layout id of -2 marks no custom layout, so the bundled detect layout is used instead.
        CustomConfigUi customConfigUi = new CustomConfigUi();

        // 设置自定义的识别界面
        if (customOcrLayout != -2) {
            customConfigUi.setPortraitLayoutResId(customOcrLayout);
        } else {
            customConfigUi.setPortraitLayoutResId(R.layout.ekyc_ocr_detect_fragment);
        }
        LogUtil.getInstance().debug(TAG, "ocr isdouble:" + checkConfig.isUseDoubleCheck() + ", isUseAsync " + checkConfig.isUseAsync());
        // With a null activity the no-card tip is empty.
        customConfigUi.setNoCardTips((activity!=null)?activity.getResources().getString(R.string.txy_ocr_no_card_tips):"");
        // Two-sided capture: the first side uses the configured card type and the second is always
        // COMMON_OCR.
        if (checkConfig.isUseDoubleCheck()) {
            DoubleSideConfig doubleSideConfig = new DoubleSideConfig();
            doubleSideConfig.setFirstType(resolveOcrType());
            doubleSideConfig.setSecondType(OcrType.COMMON_OCR);
            ocrKit.startDoubleSideOcr((Activity) activity, doubleSideConfig, customConfigUi, new ISDKDoubleSideListener() {
                @Override
                public void onProcessFailed(Map<String, String> map) {
                    if (map != null) {
                        String errorCode = map.get("onFailErrorCode");
                        String errorMsg = map.get("onFailErrorMsg");
                        LogUtil.getInstance().error(TAG, "onProcessFailed: code:" + errorCode + ", message: " + errorMsg);
                    }
                    // Map entries are only logged; the shown message is the same fixed local
                    // failure as on the one-sided path.
                    showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_LOCAL_ERROR,
                            getContext().getString(R.string.txy_ocr_local_ver_fail_error), 0, true);
                }

                @Override
                public void onProcessSucceed(Map<String, String> map) {

                    // Both images are always sent through submitAsyncOcr; isUseAsync only chooses
                    // which dialog is shown.
                    if (checkConfig.isUseAsync()) {
                        showProgressDialogAsync(checkConfig.getAsyncCardOcrPullingTimes());
                    } else {
                        showWaitingDialog();
                    }
                    String firstImage = map.get("onSuccessFirstImage");
                    String secondImage = map.get("onSuccessSecondImage");
                    LogUtil.getInstance().error(TAG, "double check onProcessSucceed!");
                    AsyncOcrRequestReq req = new AsyncOcrRequestReq();
                    req.setImageBase64Front(firstImage);
                    req.setImageBase64Back(secondImage);
                    req.setAsyncCardOcrPullingTimes(checkConfig.getAsyncCardOcrPullingTimes());
                    req.setAsyncCardOcrWaitTime(checkConfig.getAsyncCardOcrWaitTime());
                    req.setAsyncCardOcrPullingWaitTime(checkConfig.getAsyncCardOcrPullingWaitTime());
                    OcrRequester.getInstance().submitAsyncOcr(req, getContext(), requestCallback);
                }
            });
        } else {
            // One-sided capture; its result arrives in kitResultListener.
            ocrKit.startProcessOcrBaseImage((Activity) activity, resolveOcrType(),
                    customConfigUi, kitResultListener);
        }
    }



    public final void dismissWaitingDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error(TAG, "dismiss waiting dialog activity is null");
        } else {
            if (waitingDialog == null) {
                LogUtil.getInstance().error(TAG, "dismiss waiting dialog is null");
            }
            // The field is cleared by the posted task, so it still finds the dialog when this
            // runs off the UI thread.
            ((Activity) activityRef.get()).runOnUiThread(this::hideWaitingDialog);
        }
    }

    /**
     * Posts even when the field is null, since hideProgressDialog checks it again on the UI
     * thread.
     */
    public final void dismissProgressDialog() {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error(TAG, "dismiss waiting dialog activity is null");
        } else {
            if (progressDialog == null) {
                LogUtil.getInstance().error(TAG, "dismiss waiting ProgressDialog is null");
            }
            ((Activity) activityRef.get()).runOnUiThread(this::hideProgressDialog);
        }
    }

    /**
     * Null when no context was set or it has been collected.
     */
    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * times becomes the progress dialog's step count; with no activity the call only logs.
     */
    public final void showProgressDialogAsync(int times) {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error(TAG, "show waiting dialog activity is null");
        } else {
            ((Activity) activityRef.get()).runOnUiThread(() -> showProgressDialog(times));
        }
    }

    /**
     * Posts to the activity's UI thread whatever thread calls it; with no activity the error is
     * only logged, so no dialog follows.
     */
    public final void showErrorDialogAsync(int errorCode, String errorMessage, int tryTimes, boolean cancelable) {
        if (activityRef == null || activityRef.get() == null) {
            LogUtil.getInstance().error(TAG, "show error dialog activity is null");
        } else {
            ((Activity) activityRef.get()).runOnUiThread(() -> showErrorDialog(errorCode, errorMessage, tryTimes, cancelable));
        }
    }

    /**
     * Creates a fresh dialog on each call and replaces the field.
     */
    private void showProgressDialog(int times) {

        progressDialog =
                new ProgressBarWaitingDialog((Activity) activityRef.get());
        progressDialog.initProgressInfo(times);
        progressDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
        progressDialog.show();
    }

    /**
     * Runs on the UI thread. Retry restarts the whole capture through startOcr, which also clears
     * errorDialog; the error action reports through notifyFail.
     */
    private void showErrorDialog(int errorCode, String errorMessage, int tryTimes, boolean cancelable) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        if (null == errorDialog) {
            errorDialog = new ErrorInfoDialog(activityRef.get(), new ErrorDialogEventListener() {
                @Override
                public void onError() {
                    notifyFail(OnlyOcrImp.this, errorCode, errorMessage);
                }

                @Override
                public void onReTry() {
                    LogUtil.getInstance().error(TAG, "ocr try!");
                    startOcr(activityRef.get());
                }
            });
        }
        // Width is refitted on every open, for new and reused dialogs alike.
        errorDialog.adjustDialogWidth(((Activity) activityRef.get()).getWindowManager());
        errorDialog.openDialog(errorMessage, tryTimes, cancelable);
    }

    /**
     * Sorts the server reply into three outcomes: success to resultCallback, a token failure
     * straight to notifyFail, or an error dialog.
     */
    public OcrRequester.OcrRequestCallback requestCallback = new OcrRequester.OcrRequestCallback() {
        @Override
        public void onResult(JSONObject userResult, int code, String remoteErrorCode, String userImage) {
            // Both dialogs are dismissed because either may be showing, depending on the sync or
            // async path; each dismiss tolerates a null field.
            dismissWaitingDialog();
            dismissProgressDialog();

            // Code 1007 is shown as a recognition error with the remote code appended, no try
            // count and not cancelable; any other non-zero code fails at once as a token error,
            // with no dialog.
            if (code == 1007) {
                String msgTip = getContext().getString(R.string.ekyc_ocr_network_identify_error) + "(" + CommonUtils.getErrorCode(getContext(), remoteErrorCode) + ")";
                showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_OCR_IDENTIFY_ERROR, msgTip, 0, false);
            } else if (code != 0) {
                notifyFail(OnlyOcrImp.this, EkycInnerErrorCode.EKYC_INNER_TOKEN_ERROR, getContext().getString(R.string.ekyc_token_error));
            } else {
                if (null == userResult) {
                    showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR,
                            getContext().getString(R.string.ekyc_ocr_network_error), 0,true);
                } else {
                    try {
                        String resultCode = userResult.getString("ResultCode");
                        // getInt throws when TryTimes is missing or not a number, which lands in
                        // the JSON error branch below.
                        int tryTimes = userResult.getInt("TryTimes");

                        // Only "Success" or "0" count as success; for example ResultCode "Success"
                        // with TryTimes 2 continues, while any other code shows the server's try
                        // count in a non-cancelable dialog.
                        if (!"Success".equals(resultCode) && !"0".equals(resultCode)) {
                            String msgTip = getContext().getString(R.string.ekyc_ocr_network_identify_error) + "(" + CommonUtils.getErrorCode(getContext(), resultCode) + ")";
                            showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_OCR_IDENTIFY_ERROR, msgTip, tryTimes, false);
                            return;
                        }
                        // The submitted image is attached under IdCardImage before the JSON is
                        // handed over.
                        userResult.put("IdCardImage", userImage);
                    } catch (JSONException e) {
                        LogUtil.getInstance().error(TAG, "json exception: " + e.getLocalizedMessage());
                        showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR,
                                getContext().getString(R.string.ekyc_ocr_network_error), 0, true);
                        return;
                    }
                    // The callback is read from the shared instance.
                    OcrResultCallback callback = SingletonHolder.instance.resultCallback;
                    if (callback != null) {
                        OcrResultData data = new OcrResultData();
                        data.setOcrResultJson(userResult);
                        callback.onSuccess(data);
                    }
                }
            }
        }

        // Any transport error maps to the generic network error, cancelable; the requester's code
        // and message are not shown.
        @Override
        public void onError(int errorCode, String errorMessage) {

            dismissWaitingDialog();
            dismissProgressDialog();
            showErrorDialogAsync(EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, getContext().getString(R.string.ekyc_ocr_network_error), 0, true);

        }


        // Steps the progress dialog on the activity's UI thread.
        @Override
        public void onRequestAccepted() {
            ((Activity) activityRef.get()).runOnUiThread(this::advanceProgress);
        }

        // Does nothing on the sync path, where progressDialog is null.
        private void advanceProgress() {
            if (progressDialog != null) {
                progressDialog.updateToNextStep();
            }
        }
    };



    /**
     * Clears errorDialog so the next error builds a dialog with its own listener; with no
     * resultCallback the failure is only logged.
     */
    public static void notifyFail(OnlyOcrImp instance, int errorCode, String errorMessage) {
        instance.errorDialog = null;

        if (instance.resultCallback != null) {
            instance.resultCallback.onFail(errorCode, errorMessage);
        } else {
            LogUtil.getInstance().error(TAG, "callback is null! msg: " + errorMessage);
        }
    }

    /**
     * Maps checkConfig's card type string to the kit's OcrType, for example "ThailandIDCard" to
     * IDCardOCR_TH; a null config, null type or unknown type gives COMMON_OCR, and calling equals
     * on the literal keeps a null type from throwing.
     */
    public OcrType resolveOcrType() {
        if (checkConfig == null) {
            return OcrType.COMMON_OCR;
        }
        String cardType = checkConfig.getCardType();
        if ("MLIDPassport".equals(cardType)) {
            return OcrType.MLID_PASSPORT;
        } else if ("IndonesiaIDCard".equals(cardType)) {
            return OcrType.IDCardOCR_INDONESIA;
        } else if ("ThailandIDCard".equals(cardType)) {
            return OcrType.IDCardOCR_TH;
        } else if ("ML".equals(cardType)) {
            return OcrType.IDCardOCR_ML;
        } else if ("IndonesiaDrivingLicense".equals(cardType)) {
            return OcrType.DriverLicenseOCR_INDONESIA;
        } else if ("ThailandDrivingLicense".equals(cardType)) {
            return OcrType.DriverLicenseOCR_THAI;
        } else if ("MLDrivingLicense".equals(cardType)) {
            return OcrType.DriverLicenseOCR_ML;
        } else {
            return OcrType.COMMON_OCR;
        }
    }

}
