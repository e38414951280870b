/*
 * Runnable that dismisses the activity's waiting dialog if one exists, leaving the field set for
 * later reuse.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

public class WaitingDialogDismissTask implements Runnable {
    public final OcrRequestActivity activity;

    public WaitingDialogDismissTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.waitingDialog != null) {
            activity.waitingDialog.dismiss();
        }
    }
}
