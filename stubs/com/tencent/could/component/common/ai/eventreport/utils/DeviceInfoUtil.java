/*
 * Stand-in for the device info helper of the outside AI component library.
 */
package com.tencent.could.component.common.ai.eventreport.utils;

import android.os.Build;

public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
