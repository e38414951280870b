/*
 * Runnable that ends the given OcrRequestActivity by calling finish on it when run.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

public class FinishActivityTask implements Runnable {

    public final OcrRequestActivity activity;

    public FinishActivityTask(OcrRequestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.finish();
    }
}
