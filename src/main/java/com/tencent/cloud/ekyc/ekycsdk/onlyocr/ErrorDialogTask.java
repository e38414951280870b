/*
 * Runnable that dismisses the activity's waiting dialog and opens its error dialog with this
 * task's message, try count and cancelable flag. The dialog's error action reports the failure
 * through OcrRequestActivity.dispatchFailure and then finishes the activity. Its retry action
 * restarts the camera preview, which OcrFrameCallback stops after sending a frame.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;

public class ErrorDialogTask implements Runnable {
    public final OcrRequestActivity activity;
    public final int errorCode;
    public final String errorMessage;
    public final int tryTimes;
    public final boolean cancelable;

    public ErrorDialogTask(OcrRequestActivity activity, int errorCode, String errorMessage, int tryTimes, boolean cancelable) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.tryTimes = tryTimes;
        this.cancelable = cancelable;
    }

    public void run() {
        if (activity.waitingDialog != null) {
            activity.waitingDialog.dismiss();
        }
        // A dialog no longer shown is built again, so its listener reports this task's error code
        // and message; one still shown is reused and only its text changes.
        if (null == activity.errorDialog || !activity.errorDialog.isShowing()) {
            // A reused dialog keeps the listener of the task that built it, so its error action
            // reports that task's code and message.
            activity.errorDialog = new ErrorInfoDialog(activity, new ErrorDialogEventListener() {
                @Override
                public void onError() {
                    OcrRequestActivity.dispatchFailure(activity, errorCode, errorMessage);
                    activity.finish();
                }

                @Override
                public void onReTry() {
                    LogUtil.getInstance().error("OcrRequestActivity", "ocr try!");
                    // With no camera holder, retry only logs and no preview restarts.
                    if (activity.cameraHolder != null) {
                        activity.cameraHolder.startPreviewByResume();
                    }
                }
            });
            // Width is fitted only when the dialog is built; a reused dialog keeps its earlier
            // size.
            activity.errorDialog.adjustDialogWidth(activity.getWindowManager());
        }
        activity.errorDialog.openDialog(errorMessage, tryTimes, cancelable);
    }
}
