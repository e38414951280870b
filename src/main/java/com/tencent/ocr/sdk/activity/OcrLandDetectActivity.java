/*
 * Keeps all of the portrait screen's behaviour and only swaps in the horizontal scan fragment
 * through createFragment.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Fragment;

import com.tencent.ocr.sdk.fragment.OcrHorDetectFragment;

/**
 * The landscape scan screen.
 */
public class OcrLandDetectActivity extends OcrDetectActivity {

    @Override
    public Fragment createFragment() {
        return new OcrHorDetectFragment();
    }
}
