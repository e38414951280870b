/*
 * Static entry points that forward each call unchanged to the one shared EkycHySdkImp instance, so
 * every caller works on the same state. Call init before startEkycCheck, because a check started
 * without init fails with code 12006.
 */
package com.tencent.cloud.ekyc.ekycsdk.api;

import android.content.Context;

import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;

/**
 * Sdk对外接口类
 */
public class EkycHySdk {

    /**
     * 初始化sdk接口
     * @param context 包含Application的上下文（最好是ApplicationContext）
     */
    public static void init(Context context) {
        EkycHySdkImp.getInstance().init(context);
    }

    /**
     * 释放sdk相关资源接口
     */
    public static void release() {
        EkycHySdkImp.getInstance().release();
    }

    /**
     * 启动sdk接口
     */
    public static void startEkycCheck(String ekycHyToken,
            EkycHyConfig ekycHyConfig, EkycHyCallBack ekycHyCallBack) {
        EkycHySdkImp.getInstance().startEkycCheck(ekycHyToken, ekycHyConfig, ekycHyCallBack);
    }
}
