/*
 * Stand-in for the face-liveness SDK's result data callback.
 */
package com.tencent.could.huiyansdk.api;

import com.tencent.could.huiyansdk.entity.ResultData;

public interface HuiYanResultDataCallBack {
    void onFailResultData(ResultData resultData);

    void onSuccessResultData(ResultData resultData);
}
