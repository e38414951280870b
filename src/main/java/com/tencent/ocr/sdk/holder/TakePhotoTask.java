package com.tencent.ocr.sdk.holder;

import com.tencent.youtu.sdkkitframework.ocrframework.framework.YtFSMBaseState;

/**
 * Tells the framework that a shot was taken by hand: every state stops until detection restarts.
 */
public class TakePhotoTask implements Runnable {

    public final YouTuSdkHolder holder;

    public TakePhotoTask(YouTuSdkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "take photo");
        // onPause is called on every state in the map; nothing in this task resumes them.
        for (YtFSMBaseState state
                : com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().f.values()) {
            state.onPause();
        }
    }
}
