/*
 * Rescales an activity's shared display metrics so the screen width spans 360 density units, and
 * later puts the saved values back. setCustomDensity changes density, scaledDensity and densityDpi
 * in place and returns the old ones. The caller keeps that object and hands it to releaseSize to
 * undo the change.
 */
package com.tencent.cloud.ekyc.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.cloud.ekyc.base.entity.OlderMetrics;

public class AutoSizeUtils {

    public static final String TAG = "AutoSizeUtils";

    public static final int DEFAULT_SIZE = 360;

    public static OlderMetrics setCustomDensity(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        OlderMetrics olderMetrics = new OlderMetrics();
        // 备份信息
        olderMetrics.density = displayMetrics.density;
        olderMetrics.densityDpi = displayMetrics.densityDpi;
        olderMetrics.scaledDensity = displayMetrics.scaledDensity;

        // 将宽度固定为 DEFAULT_SIZE
        float targetDensity = (float) displayMetrics.widthPixels / DEFAULT_SIZE;
        // Keeps the user's font scale ratio. With widthPixels 1080 the density becomes 3.0, and an
        // old scaledDensity/density of 1.15 gives 3.45.
        float targetScaledDensity = olderMetrics.scaledDensity / olderMetrics.density * targetDensity;
        // DENSITY_DEFAULT is 160, so density 3.0 gives densityDpi 480; the cast drops any
        // fraction.
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        // 设置
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;
        return olderMetrics;
    }

    public static void releaseSize(Activity activity, OlderMetrics olderMetrics) {
        // If either argument is null, the metrics stay scaled and only an error is logged.
        if (activity == null || olderMetrics == null) {
            Log.e(TAG, "activity");
            return;
        }

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.density = olderMetrics.density;
        displayMetrics.scaledDensity = olderMetrics.scaledDensity;
        displayMetrics.densityDpi = olderMetrics.densityDpi;
    }

    public static void printDisplayMetrics(DisplayMetrics metrics) {
        Log.e(TAG, "current density: "
                + metrics.density
                + " scaledDensity:"
                + metrics.scaledDensity
                + " densityDpi:"
                + metrics.densityDpi);
    }
}
