/*
 * Connects the camera and the recognition pipeline to a YouTuEventListener. init configures
 * logging and, when the config asks for it, checks the model resources. It then creates each
 * pipeline state by reflection from its class name, enters the first state and starts a background
 * thread named YtEventUpdateThread. StateListener, installed during init, forwards event and
 * success maps to polyEvent. polyEvent posts each map as an SdkEventDispatcher onto the
 * main-thread Handler made in the constructor, so listener callbacks for events run on the main
 * thread.
 */
package com.tencent.ocr.sdk.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.i;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTuSdkHolder {

    public static final String TAG = "YouTuSdkHolder";
    /**
     * May be null; logToListener and SdkEventDispatcher check it before every call, so events and
     * log lines are then dropped.
     */
    public YouTuEventListener listener;
    public CameraHolder cameraHolder;
    /**
     * Bound to the main Looper, which is why dispatchers posted through polyEvent run on the UI
     * thread; polyEvent posts nothing if this is null.
     */
    public Handler mainHandler;
    /**
     * Starts at 3 and is changed by SdkEventDispatcher's need_focus branch, which leaves it at 0.
     */
    public int focusAttempts = 3;

    public YouTuSdkHolder() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void logToListener(YouTuSdkHolder holder, String tag, String log) {
        if (holder.listener != null) {
            holder.listener.logMessage(tag, log);
        }
    }

    /**
     * True only when message parses as a JSON object whose errormsg is ocr_auto_timeout or
     * msg_timeout_error. Text that is not a JSON object lands in the catch, is logged and counts
     * as no timeout, so the caller reports it as an ordinary error. Example: "abc" gives false.
     */
    public static boolean isTimeOutEvent(YouTuSdkHolder holder, String message) {
        boolean isTimeoutEvent = false;
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("errormsg")) {
                String errorMsg = json.getString("errormsg");
                isTimeoutEvent = "ocr_auto_timeout".equals(errorMsg)
                        || "msg_timeout_error".equals(errorMsg);
            }
        } catch (JSONException e) {
            logToListener(holder, TAG, "isTimeOutEvent json error\uff1a " + e.getMessage());
        }
        return isTimeoutEvent;
    }

    /**
     * cameraHolder is dereferenced before any config check, so it must not be null. An unmapped
     * workMode leaves the mode YT_FW_UNKNOWN, and h.a gets that value. Validation failures are
     * only logged and skip the start-up steps. The method still logs the init line and returns
     * normally, so callers cannot tell success from failure here.
     */
    public void init(
            Context context,
            CameraHolder cameraHolder,
            JSONObject sdkConfig,
            int workMode,
            boolean showLog) {
        if (showLog) {
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a(4);
        } else {
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a(0);
        }

        com.tencent.youtu.sdkkitframework.ocrframework.common.c.a =
                new com.tencent.youtu.sdkkitframework.ocrframework.common.c.a() {};

        // init sdk
        com.tencent.youtu.sdkkitframework.ocrframework.framework.f sdkFramework =
                com.tencent.youtu.sdkkitframework.ocrframework.framework.f.a();
        com.tencent.youtu.sdkkitframework.ocrframework.framework.f.d param =
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().a();
        param.b = cameraHolder.getCurrentCamera();
        cameraHolder.getCameraId();
        cameraHolder.getCurrentRotate();
        param.a = context;
        com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType currentMode =
                com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType.YT_FW_UNKNOWN;
        if (com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType.d.get(workMode) != null) {
            currentMode = com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType.d.get(workMode);
        }
        ArrayList<String> stateNames =
                com.tencent.youtu.sdkkitframework.ocrframework.framework.h.a(currentMode);

        StateListener stateListener = new StateListener(this);

        // The labelled block lets each validation failure break straight to the final log call
        // without registering states or starting the thread.
        init:
        {
            if (stateNames.isEmpty()) {
                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                        "Pipeline state name cannot be empty", null);
            } else if (sdkConfig == null) {
                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                        "sdk config object is null", null);
            } else {
                // verify the downloaded model resources before loading the states
                if (sdkConfig.has("resource_online")) {
                    // Only a true resource_online runs the check; false goes straight to loading
                    // states. A value that cannot be read as a boolean throws JSONException and
                    // ends init.
                    try {
                        if (sdkConfig.getBoolean("resource_online")) {
                            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                    (Object) "model validity md5 start");
                            if (!sdkConfig.has("resource_download_path")) {
                                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                        "resource_download_path is null", null);
                                break init;
                            }
                            String resourcePath = sdkConfig.getString("resource_download_path");
                            i.a validity = new i().a(resourcePath);
                            // Any result other than VALIDITY_OK reports code 300101 through d.b().
                            // It also passes a d map built from the framework object to polyEvent,
                            // so it reaches SdkEventDispatcher on the main thread, and then init
                            // stops.
                            if (validity != i.a.VALIDITY_OK) {
                                com.tencent.youtu.sdkkitframework.ocrframework.common.d.b()
                                        .a(300101, "\u6a21\u578b\u521d\u59cb\u5316\u5931\u8d25");
                                polyEvent(this,
                                        new com.tencent.youtu.sdkkitframework.ocrframework.framework.d(
                                                sdkFramework));
                                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                        "init module error:" + validity.name(), null);
                                break init;
                            }
                        }
                    } catch (JSONException e) {
                        com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                "parse json error:" + Log.getStackTraceString(e), null);
                        break init;
                    }
                    com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                            (Object) "model validity md5 done");
                }
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().c();
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().d = stateListener;
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b().g = param;
                // Each name is the class to build through its public no-argument constructor. A
                // missing class, a class that is not a YtFSMBaseState, or a loadStateWith that
                // throws is logged and skipped, so fewer states than listed may be registered.
                // Each state is stored in fsm.f under its getStateName().
                for (String stateName : stateNames) {
                    YtFSMBaseState state = null;
                    try {
                        state = (YtFSMBaseState) Class.forName(stateName).getConstructor().newInstance();
                        state.loadStateWith(stateName, sdkConfig);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                "Parse state " + stateName + "failed:", e);
                        continue;
                    }
                    com.tencent.youtu.sdkkitframework.ocrframework.framework.c fsm =
                            com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b();
                    com.tencent.youtu.sdkkitframework.ocrframework.common.d.b().a
                            .put(state.getStateSimpleName(), 0);
                    fsm.f.put(state.getStateName(), state);
                }
                // Defaults to -20 when thread_priority is absent or not readable as an int; the
                // value is handed to the update thread's runnable.
                int threadPriority;
                if (sdkConfig.has("thread_priority")) {
                    try {
                        threadPriority = sdkConfig.getInt("thread_priority");
                    } catch (JSONException e) {
                        com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("f",
                                "failed to get priority ", e);
                        threadPriority = -20;
                    }
                } else {
                    threadPriority = -20;
                }
                // optLong falls back to sdkFramework.c when frame_update_timeout_ms is missing or
                // not numeric.
                long frameUpdateTimeout = sdkConfig.optLong("frame_update_timeout_ms", sdkFramework.c);
                com.tencent.youtu.sdkkitframework.ocrframework.framework.c fsm =
                        com.tencent.youtu.sdkkitframework.ocrframework.framework.c.b();
                // The isEmpty check above guarantees at least one name, so get(0) cannot fail.
                String firstState = stateNames.get(0);
                com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("c",
                        "FSM start use work mode " + currentMode);
                try {
                    // All start-up writes happen under fsm.i. fsm.j is set true here, so a later
                    // init sees it true and changes none of these fields or threads, though it has
                    // already re-registered states. The first state is entered only if fsm.f holds
                    // it under its class name, i.e. its getStateName() returned that same string.
                    fsm.i.lock();
                    if (!fsm.j) {
                        fsm.a = firstState;
                        fsm.e = currentMode;
                        fsm.j = true;
                        fsm.k = true;
                        fsm.p = true;
                        if (fsm.f.containsKey(firstState)) {
                            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("c",
                                    (Object) ("start set current state:" + firstState));
                            (fsm.b = fsm.f.get(fsm.a)).enter();
                        } else {
                            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("c",
                                    "Start " + firstState + " failed which is not found", null);
                        }
                        // fsm.l is emptied before the thread is created and started with the
                        // priority and timeout read above.
                        fsm.l.clear();
                        (fsm.m = new Thread(new com.tencent.youtu.sdkkitframework.ocrframework.framework.a(
                                fsm, threadPriority, frameUpdateTimeout))).setName("YtEventUpdateThread");
                        fsm.m.start();
                    }
                } catch (Exception e) {
                    com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("c", "FSM error", e);
                } finally {
                    fsm.i.unlock();
                }
            }
        }

        logToListener(this, TAG, "YtSDKKitFramework init");
    }

    /**
     * Posts an e task wrapping the shared f object through a fresh main-looper Handler. Because it
     * shares the main queue, it runs after anything already posted there, including pending
     * dispatchers.
     */
    public void restartDetect() {
        logToListener(this, TAG, "YtSDKKitFramework reset");
        com.tencent.youtu.sdkkitframework.ocrframework.framework.f sdkFramework =
                com.tencent.youtu.sdkkitframework.ocrframework.framework.f.a();
        new Handler(Looper.getMainLooper())
                .post(new com.tencent.youtu.sdkkitframework.ocrframework.framework.e(sdkFramework));
    }

    /**
     * Set as c.b().d during init. Only onEventCome and onSuccess forward their maps; onProgress,
     * onFailed and onTimeout do nothing, so anything reported only through them never reaches the
     * listener.
     */
    private static class StateListener
            implements com.tencent.youtu.sdkkitframework.ocrframework.framework.f.a {

        private final YouTuSdkHolder holder;

        public StateListener(YouTuSdkHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onEventCome(HashMap events) {
            polyEvent(holder, events);
        }

        @Override
        public void onProgress(String tip,
                               int actionCode,
                               int errorCode,
                               String message) {
        }

        @Override
        public void onFailed(String tip,
                             int actionCode,
                             int errorCode,
                             String message) {
        }

        @Override
        public void onSuccess(HashMap<String, Object> result) {
            polyEvent(holder, result);
        }

        @Override
        public void onTimeout(String tip) {
        }
    }

    /**
     * Posting instead of dispatching inline runs listener callbacks on the main thread whatever
     * thread produced the event, in the order the events were posted.
     */
    private static void polyEvent(YouTuSdkHolder holder, HashMap result) {
        Handler handler = holder.mainHandler;
        if (handler != null) {
            handler.post(new SdkEventDispatcher(holder, result));
        }
    }
}
