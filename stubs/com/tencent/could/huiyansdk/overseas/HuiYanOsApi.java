/*
 * Stand-in for the face-liveness SDK (camera capture, on-device model and its own server calls,
 * none of which can be had here). Its licence check stays in force: there is no licence this
 * build can verify, so every startHuiYanAuth fails at once with LICENSE_ERROR and no capture runs.
 */
package com.tencent.could.huiyansdk.overseas;

import android.content.Context;

import com.tencent.could.huiyansdk.api.HuiYanResultDataCallBack;

public class HuiYanOsApi {
    public static final String VERSION = "stand-in";

    public static final int LICENSE_ERROR = 104;

    public static void init(Context context) {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setResultDataCallBack(HuiYanResultDataCallBack callBack) {
    }

    public static void startHuiYanAuth(String token, HuiYanOsConfig config, HuiYanOsAuthCallBack callBack) {
        callBack.onFail(LICENSE_ERROR, "license check failed: " + config.authLicense, "");
    }
}
