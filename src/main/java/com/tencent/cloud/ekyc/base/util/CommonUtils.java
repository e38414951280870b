package com.tencent.cloud.ekyc.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers shared by the SDK's requests and event reports.
 */
public class CommonUtils {

    /**
     * The network type reported with the events: -1 unknown (no permission), 0 none, 1 Wi-Fi,
     * 2 mobile, 3 other.
     */
    public static final int NETWORK_UNKNOWN = -1;
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * Adds the check's token to the url as the "token" query parameter.
     */
    public static String createUrlWithToken(String url, String token) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("token", token == null ? "" : token)
                .build().toString();
    }

    /**
     * The code shown to the user in brackets after a recognition error; the server's code as it
     * came, or "" when there is none.
     */
    public static String getErrorCode(Context context, String code) {
        // null and "" both give "".
        return TextUtils.isEmpty(code) ? "" : code;
    }

    public static int getNetWorkTypeState(Context context) {
        // The permission is checked first, because without it the ConnectivityManager calls throw
        // SecurityException.
        if (context == null || !PermissionUtils.checkAccessNetWorkStatePermission(context)) {
            return NETWORK_UNKNOWN;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        // No active network, or no capabilities for it, both count as none.
        if (capabilities == null) {
            return NETWORK_NONE;
        }
        // Wi-Fi is tested first, so a network with both transports reports 1.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        return NETWORK_OTHER;
    }
}
