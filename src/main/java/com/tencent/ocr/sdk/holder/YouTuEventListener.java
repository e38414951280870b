/*
 * The callbacks through which the detection holder sends log lines, best frames, tip changes,
 * check results, timeouts and errors to the scan screen.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

/**
 * What the detection framework's events ask of the scan screen.
 */
public interface YouTuEventListener {
    void logMessage(String subTag, String message);

    void isRstFail();

    /**
     * BestFrameCallback calls this on the main thread, and only while a listener is set.
     */
    void sendYouTuFrameYuvImage(YuvImage yuvImage);

    void needAskForFocus();

    void updateUiTips(String descStrId);

    void eventCheckNoPass();

    void eventCheckPass();

    void eventCardNotFound();

    void onEventAutoDetectTimeout();

    void eventTimeoutBegin();

    void sendYouTuErrorMsg(int errorType, String desc);
}
