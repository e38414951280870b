package com.tencent.ocr.sdk.common;

import android.app.Activity;

/**
 * The SDK's entry, which the host calls. The scan screen closes after the result unless the UI config
 * asks to keep it.
 */
public class OcrSDKKit extends OcrSDKKitBase {

    /**
     * Throws ClassCastException unless the base singleton was created as an OcrSDKKit.
     */
    public static OcrSDKKit getInstance() {
        return (OcrSDKKit) OcrSDKKitBase.getInstance();
    }

    /**
     * Passes true to the five-argument overload; the class comment says what that flag means for
     * the scan screen.
     */
    public void startProcessOcrBaseImage(Activity activity, OcrType ocrType, CustomConfigUi customConfig,
                                         ISDKKitImageResultListener listener) {
        startProcessOcrBaseImage(activity, ocrType, customConfig, true, listener);
    }

    /**
     * Passes true to the five-argument overload, as the single-side start does.
     */
    public void startDoubleSideOcr(Activity activity, DoubleSideConfig doubleSideConfig,
                                   CustomConfigUi customConfigUi, ISDKDoubleSideListener listener) {
        startDoubleSideOcr(activity, doubleSideConfig, customConfigUi, true, listener);
    }
}
