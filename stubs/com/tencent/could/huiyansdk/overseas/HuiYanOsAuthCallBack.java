/*
 * Stand-in for the face-liveness SDK's outcome callback.
 */
package com.tencent.could.huiyansdk.overseas;

import com.tencent.could.huiyansdk.entity.HuiYanOsAuthResult;

public interface HuiYanOsAuthCallBack {
    void onFail(int code, String msg, String desc);

    void onSuccess(HuiYanOsAuthResult result);
}
