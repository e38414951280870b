/*
 * Handles the config response for CardIdentifyFragment. A failed request, an empty body, or any
 * exception while parsing or storing ends in reportConfigError. A parsed result has its
 * cardOCRConfig stored on the SDK, and the waiting dialog is closed.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycGetConfigResult;
import com.tencent.could.component.common.ai.net.IJsonDataListener;

public class ConfigDataListener implements IJsonDataListener {
    public final CardIdentifyFragment owner;
    public final Activity activity;

    public ConfigDataListener(CardIdentifyFragment fragment, Activity activity) {
        owner = fragment;
        this.activity = activity;
    }

    @Override
    public void onFailed(String error) {
        LogUtil.getInstance().error("CardIdentifyFragment", "get ekyc config network error: " + error);
        CardIdentifyFragment.reportConfigError(owner, activity, "get ekyc config network error！");
    }

    @Override
    public void onSuccess(String strResult) {
        // A null or empty body is treated as a failure before Gson sees it.
        if (TextUtils.isEmpty(strResult)) {
            LogUtil.getInstance().error("CardIdentifyFragment", "get empty string ");
            CardIdentifyFragment.reportConfigError(owner, activity, "get empty string ！");
            return;
        }

        LogUtil.getInstance().debug("CardIdentifyFragment", "config: " + strResult);
        try {
            Gson gson = new Gson();
            EkycGetConfigResult getConfigResult = gson.fromJson(strResult, EkycGetConfigResult.class);
            // A null data section throws here and is caught below, so it is reported as an error
            // too. The dialog is dismissed only after the config has been stored.
            EkycHySdkImp.getInstance().setCardOcrConfig(getConfigResult.getData().cardOCRConfig);
            // 关闭网络请求弹出框
            if (owner.waitingDialog != null && owner.waitingDialog.isShowing()) {
                owner.waitingDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.getInstance().error("CardIdentifyFragment", "change json error: " + e.getLocalizedMessage());
            CardIdentifyFragment.reportConfigError(owner, activity, "change json error");
        }
    }
}
