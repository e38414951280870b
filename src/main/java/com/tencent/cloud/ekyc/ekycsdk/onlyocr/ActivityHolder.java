/*
 * Wraps an OcrRequestActivity in a final field so it can be passed where a CaptureHost is
 * expected.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder.CaptureHost;

public class ActivityHolder implements CaptureHost {
    public final OcrRequestActivity activity;

    public ActivityHolder(OcrRequestActivity activity) {
        this.activity = activity;
    }
}
