/*
 * Stand-in for the card-detection framework's automatic detection state. Card detection, the blur
 * check and the best-frame choice are model code that cannot be had here: this state takes each
 * frame as a pass, stores the latest frame as "best_frame" and asks for the network request once
 * "valid_count_threshold" frames have passed. With no request before "auto_timeout_ms" it starts
 * the manual mode.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.util.HashMap;

public class OcrAutoDetectState extends YtFSMBaseState {

    private int passCount;
    private long enterTime;
    private boolean stopped;

    @Override
    public void enter() {
        super.enter();
        passCount = 0;
        enterTime = System.currentTimeMillis();
        stopped = false;
        if (config.optInt("mode_type", 2) != 0) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("ui_action", "timeout_count_begin");
            sendFSMEvent(event);
        }
    }

    @Override
    public void onPause() {
        stopped = true;
    }

    @Override
    public void update(c.b frame) {
        if (stopped) {
            return;
        }
        long timeout = config.optLong("auto_timeout_ms", 0);
        if (timeout > 0 && frame.e - enterTime > timeout) {
            stopped = true;
            HashMap<String, Object> event = new HashMap<>();
            event.put("ui_action", "ocr_start_manual_mode");
            sendFSMEvent(event);
            return;
        }
        passCount++;
        YuvImage image = new YuvImage(frame.a, ImageFormat.NV21, frame.b, frame.c, null);
        stateData.put("best_frame", image);
        c.b().bestFrameStored(image);
        HashMap<String, Object> event = new HashMap<>();
        event.put("ui_action", "pass");
        event.put("ui_tips", "ocr_keep_steady");
        sendFSMEvent(event);
        if (passCount >= config.optInt("valid_count_threshold", 3)) {
            stopped = true;
            HashMap<String, Object> request = new HashMap<>();
            request.put("ui_action", "network_request");
            sendFSMEvent(request);
        }
    }
}
