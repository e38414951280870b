/*
 * Stand-in for the card-detection framework's init-failure event (obfuscated class "d"): the event
 * map that reports the error last recorded by the error reporter.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import java.util.HashMap;

public class d extends HashMap<String, Object> {

    public d(f framework) {
        com.tencent.youtu.sdkkitframework.ocrframework.common.d reporter =
                com.tencent.youtu.sdkkitframework.ocrframework.common.d.b();
        put("process_action", "failed");
        put("error_code", reporter.lastErrorCode);
        put("message", reporter.lastErrorMessage);
    }
}
