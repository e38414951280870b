package com.tencent.ocr.sdk.common;

import android.view.View;

import java.util.HashMap;

/**
 * Events of the scan screen for the host.
 */
public interface OcrEventListener {
    void onMainViewCreate(View view);

    void onMainViewDestroy();

    void onEventParamMap(HashMap<String, Object> params);
}
