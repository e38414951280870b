/*
 * Forwards the camera library's log lines to LogUtil at debug level, tagged as OcrRequestActivity,
 * with the camera's own tag and message in the text.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;

public class OcrCameraLogger implements CameraLoggerCallBack {
    public OcrCameraLogger(OcrRequestActivity ocrRequestActivity) {
    }

    @Override
    public void logger(String tag, String msg) {
        LogUtil.getInstance().debug("OcrRequestActivity", "camera [tag] " + tag + " [msg] " + msg);
    }
}
