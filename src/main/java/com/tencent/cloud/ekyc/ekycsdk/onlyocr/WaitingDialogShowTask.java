/*
 * Runnable that shows the activity's waiting dialog, creating and sizing it only on first use;
 * later runs reshow the same instance, which WaitingDialogDismissTask leaves in place.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;

public class WaitingDialogShowTask implements Runnable {
    public final OcrRequestActivity activity;

    public WaitingDialogShowTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.waitingDialog == null) {
            activity.waitingDialog =
                    new WaitingOcrResultDialog(activity);
            activity.waitingDialog.adjustDialogWidth(activity.getWindowManager());
        }
        activity.waitingDialog.show();
    }
}
