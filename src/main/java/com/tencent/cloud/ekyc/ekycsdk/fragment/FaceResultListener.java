/*
 * Stores each raw face-auth result, success or failure, on FaceCheckFragment.resultData and logs
 * its response text. showErrorResult reads the stored result, and a later call overwrites an
 * earlier one.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.huiyansdk.api.HuiYanResultDataCallBack;
import com.tencent.could.huiyansdk.entity.ResultData;

public class FaceResultListener implements HuiYanResultDataCallBack {
    public final FaceCheckFragment fragment;

    public FaceResultListener(FaceCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailResultData(ResultData resultData) {
        fragment.resultData = resultData;
        LogUtil.getInstance().debug("FaceCheckFragment", "onFailResultData: " + resultData.response);
    }

    @Override
    public void onSuccessResultData(ResultData resultData) {
        fragment.resultData = resultData;
        LogUtil.getInstance().debug("FaceCheckFragment", "onSuccessResultData: " + resultData.response);
    }
}
