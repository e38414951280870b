/*
 * Stand-in for the camera library's log callback.
 */
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {
    void logger(String tag, String msg);
}
