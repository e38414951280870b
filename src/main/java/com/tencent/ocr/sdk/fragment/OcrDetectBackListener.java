/*
 * Click handler for the portrait detect screen's back button: it logs the click, has the fragment
 * finish its activity, then passes that activity to ClipHelper.onBackAction.
 */
package com.tencent.ocr.sdk.fragment;

import android.view.View;

import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.utils.SdkLogUtils;

/**
 * 识别的返回监听器
 */
public class OcrDetectBackListener implements View.OnClickListener {

    public final OcrDetectFragment fragment;

    public OcrDetectBackListener(OcrDetectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SdkLogUtils.Holder.INSTANCE.logInfo("OcrDetectFragment", "click back!");
        fragment.finishActivity();
        ClipHelper.onBackAction(fragment.getActivity());
    }
}
