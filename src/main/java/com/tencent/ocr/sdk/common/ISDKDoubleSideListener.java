package com.tencent.ocr.sdk.common;

import java.util.Map;

/**
 * Result of a double-side capture: "onSuccessFirstImage" and "onSuccessSecondImage", or
 * "onFailErrorCode" and "onFailErrorMsg".
 */
public interface ISDKDoubleSideListener {
    void onProcessSucceed(Map<String, String> result);

    void onProcessFailed(Map<String, String> error);
}
