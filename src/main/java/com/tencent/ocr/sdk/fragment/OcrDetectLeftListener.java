/*
 * Click handler for the custom title bar's left button; like the back-button handler it finishes
 * the fragment's activity and runs ClipHelper.onBackAction, but logs nothing.
 */
package com.tencent.ocr.sdk.fragment;

import android.view.View;

import com.tencent.ocr.sdk.clip.ClipHelper;

/**
 * 自定义标题栏的监听器
 */
public class OcrDetectLeftListener implements View.OnClickListener {

    public final OcrDetectFragment fragment;

    public OcrDetectLeftListener(OcrDetectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishActivity();
        ClipHelper.onBackAction(fragment.getActivity());
    }
}
