package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Routes the answer to the camera permission request (request code 100) to the scan screen.
 */
public class PermissionsHandler {

    public static final int REQUEST_CODE = 100;

    /**
     * Set before asking and cleared on the first matching answer, so one request reaches a
     * listener at most once.
     */
    public PermissionListener permissionListener;

    public static final class Holder {
        /**
         * One shared handler, so a listener set by one screen gets whichever scan screen's answer
         * comes first.
         */
        public static final PermissionsHandler INSTANCE = new PermissionsHandler();
    }

    public interface PermissionListener {
        void forbidPermissions();

        void goSettingPermissions();

        void passPermissions();
    }

    /**
     * All granted passes. A denial the system will not ask about again (no rationale to show) sends
     * the user to the settings; any other denial forbids.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = permissionListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before the callbacks, so a listener that asks again can set itself anew.
        permissionListener = null;
        // An interrupted request answers with no results: it counts as a denial.
        if (grantResults.length == 0) {
            listener.forbidPermissions();
            return;
        }
        // The first denied permission decides; later ones are not looked at.
        for (int i = 0; i < permissions.length; i++) {
            // A results array shorter than the permission list counts the missing entries as
            // denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    listener.forbidPermissions();
                } else {
                    listener.goSettingPermissions();
                }
                return;
            }
        }
        listener.passPermissions();
    }
}
