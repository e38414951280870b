package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

import com.tencent.youtu.sdkkitframework.ocrframework.framework.c;

/**
 * Hands the framework's next best frame to the scan screen on the main thread.
 */
public class BestFrameCallback implements c.BestFrameListener {

    public final YouTuSdkHolder holder;

    public BestFrameCallback(YouTuSdkHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBestFrame(YuvImage image) {
        holder.mainHandler.post(() -> {
            // Checked when the post runs, not when the frame arrives. If the listener is gone by
            // then, the frame is dropped.
            if (holder.listener != null) {
                holder.listener.sendYouTuFrameYuvImage(image);
            }
        });
    }
}
