package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Cancel: tells the scan screen and closes the clip screen.
 */
public class CancelClickListener implements View.OnClickListener {

    public final ClipImageActivity activity;

    public CancelClickListener(ClipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The scan screen is told before this screen finishes.
        ClipImageActivity.notifyCancel(activity);
        activity.finish();
    }
}
