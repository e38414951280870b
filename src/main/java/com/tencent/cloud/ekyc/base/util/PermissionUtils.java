/*
 * Checks runtime permissions through ContextCompat and reports true only when every listed
 * permission is granted.
 */
package com.tencent.cloud.ekyc.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tencent.cloud.ekyc.base.manager.EkycBaseManager;

/**
 * 权限工具类
 */
public class PermissionUtils {

    // 读写权限所需要的权限
    public static final String[] HUIYAN_READ_WRITE_PERMISSION = {};

    public static boolean checkAccessNetWorkStatePermission(Context context) {
        return checkPermissions(context, new String[]{Manifest.permission.ACCESS_NETWORK_STATE});
    }

    /**
     * Uses the context held by EkycBaseManager and returns false when none is set. Because the
     * permission list is empty, any non-null context yields true.
     */
    public static boolean checkWriteFilePermission() {
        Context context = EkycBaseManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        return checkPermissions(context, HUIYAN_READ_WRITE_PERMISSION);
    }

    /**
     * @param context     上下文
     * @param permissions 权限列表
     * @return 是否全部拥有
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array skips the loop and
        // returns true.
        for (String permission : permissions) {
            int hasReadPermission = ContextCompat.checkSelfPermission(context, permission);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
