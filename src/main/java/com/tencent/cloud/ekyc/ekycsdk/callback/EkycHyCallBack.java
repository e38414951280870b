package com.tencent.cloud.ekyc.ekycsdk.callback;

import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;

/**
 * Sdk的回调通知接口
 * 失败的回调的message的信息展示给用户
 */
public interface EkycHyCallBack {
    /**
     *
     * @param ekycHyResult 成功的数据Model
     */
    void onSuccess(EkycHyResult ekycHyResult);

    /**
     *
     * @param errorCode 错误码
     * @param message 错误信息
     * @param ekycToken 此次检查的ekycToken（有可能为空）
     */
    void onFail(int errorCode, String message, String ekycToken);
}
