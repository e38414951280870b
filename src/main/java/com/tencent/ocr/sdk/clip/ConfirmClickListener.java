/*
 * Passes the clip screen it was built with to the static ClipImageActivity.confirm on each click,
 * and holds no other state.
 */
package com.tencent.ocr.sdk.clip;

import android.view.View;

/**
 * Confirm: crops the image to the box.
 */
public class ConfirmClickListener implements View.OnClickListener {

    public final ClipImageActivity activity;

    public ConfirmClickListener(ClipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ClipImageActivity.confirm(activity);
    }
}
