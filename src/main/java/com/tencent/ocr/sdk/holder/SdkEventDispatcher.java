/*
 * Turns one event map from the recognition pipeline into calls on the holder's YouTuEventListener;
 * polyEvent posts this Runnable to the main-thread Handler, so run executes there. The map is
 * checked for three independent keys in order: ui_tips, ui_action and process_action. A single map
 * can therefore trigger several callbacks. Every listener call is skipped when the holder has no
 * listener at that moment.
 */
package com.tencent.ocr.sdk.holder;

import android.graphics.YuvImage;

import java.util.HashMap;
import java.util.Objects;

public class SdkEventDispatcher implements Runnable {

    public final YouTuSdkHolder holder;
    /**
     * Raw HashMap; each value is cast in run to the type its key implies, at the moment it is
     * read.
     */
    public final HashMap params;

    public SdkEventDispatcher(YouTuSdkHolder holder, HashMap result) {
        this.holder = holder;
        params = result;
    }

    @Override
    public void run() {
        if (params.containsKey("ui_tips")) {
            String tips = (String) params.get("ui_tips");
            // ocr_switch_to_manual and rst_failed are only logged, not shown, and rst_failed also
            // triggers isRstFail. Any other tip, including null when the key maps to null, goes to
            // updateUiTips.
            if ("ocr_switch_to_manual".equals(tips)
                    || "rst_failed".equals(tips)) {

                YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "no need update tips : " + tips);
                if ("rst_failed".equals(tips)) {
                    if (holder.listener != null) {
                        holder.listener.isRstFail();
                    }
                }
            } else {

                if (holder.listener != null) {
                    holder.listener.updateUiTips(tips);
                }
            }
        }

        if (params.containsKey("ui_action")) {

            // Actions are compared with Objects.equals, so a null or unrecognised action matches
            // no branch and is ignored.
            if (Objects.equals(params.get("ui_action"), "need_focus")) {
                // autofocus
                if (holder.focusAttempts < 3) {
                    holder.focusAttempts += 1;
                }
                YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "action:" + params.get("ui_action"));
                holder.focusAttempts = 0;
                if (holder.listener != null) {
                    holder.listener.needAskForFocus();
                }
            } else if (Objects.equals(params.get("ui_action"), "not_pass")) {
                if (holder.listener != null) {
                    holder.listener.eventCheckNoPass();
                }

            } else if (Objects.equals(params.get("ui_action"), "pass")) {
                if (holder.listener != null) {
                    holder.listener.eventCheckPass();
                }
            } else if (Objects.equals(params.get("ui_action"), "card_not_found")) {
                if (holder.listener != null) {
                    holder.listener.eventCardNotFound();
                }

            } else if (Objects.equals(
                    params.get("ui_action"), "ocr_start_manual_mode")) {
                // Entering manual mode is reported to the listener as onEventAutoDetectTimeout.
                YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "OCR_MANUAL_ON");
                if (holder.listener != null) {
                    holder.listener.onEventAutoDetectTimeout();
                }
            } else if (Objects.equals(
                    params.get("ui_action"), "timeout_count_begin")) {
                YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "timeout_count_begin");
                if (holder.listener != null) {
                    holder.listener.eventTimeoutBegin();
                }
            } else if (Objects.equals(
                    params.get("ui_action"), "network_request")) {
                YouTuSdkHolder.logToListener(holder, YouTuSdkHolder.TAG, "NET_REQ");
                // Takes best_frame from the auto-detect state's data first and falls back to the
                // manual-detect state only when that is null; the first non-null frame goes to
                // sendYouTuFrameYuvImage.
                YuvImage yuvImage =
                        (YuvImage) com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b()
                                .a(com.tencent.youtu.sdkkitframework.ocrframework.framework.g.a(
                                        com.tencent.youtu.sdkkitframework.ocrframework.framework.g.b.OCR_AUTO_DETECT_STATE))
                                .getStateDataBy("best_frame");
                if (yuvImage == null) {
                    yuvImage =
                            (YuvImage) com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b()
                                    .a(com.tencent.youtu.sdkkitframework.ocrframework.framework.g.a(
                                            com.tencent.youtu.sdkkitframework.ocrframework.framework.g.b.OCR_MANUAL_DETECT_STATE))
                                    .getStateDataBy("best_frame");
                }
                if (yuvImage == null) {
                    // no best frame stored yet, request one asynchronously
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b()
                            .a(new BestFrameCallback(holder));
                } else {
                    if (holder.listener != null) {
                        holder.listener.sendYouTuFrameYuvImage(yuvImage);
                    } else {
                        if (holder.listener != null) {
                            holder.listener.logMessage(
                                    YouTuSdkHolder.TAG,
                                    "can not send image as listener is null!");
                        }
                    }
                }
            }
        }

        if (params.containsKey("process_action")) {
            if (Objects.equals(params.get("process_action"), "failed")) {
                // The cast unboxes an Integer, so error_code must be present as an Integer; a
                // missing key throws NullPointerException out of run.
                int errorCode = (int) params.get("error_code");
                String message = (String) params.get("message");
                // Timeout failures end run here without a log line or sendYouTuErrorMsg. Because
                // process_action is checked last, tips and actions from the same map were already
                // dispatched. Example: a message of {"errormsg":"ocr_auto_timeout"} returns here,
                // while {"errormsg":"other"} is logged and sent with its code.
                if (YouTuSdkHolder.isTimeOutEvent(holder, message)) {
                    return;
                }
                YouTuSdkHolder.logToListener(
                        holder, YouTuSdkHolder.TAG, "youtu inner error code: " + errorCode + " message:" + message);
                if (holder.listener != null) {
                    holder.listener.sendYouTuErrorMsg(errorCode, message);
                }
            }
        }
    }
}
