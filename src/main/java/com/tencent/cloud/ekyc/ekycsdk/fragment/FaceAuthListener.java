/*
 * Receives the face-auth outcome for FaceCheckFragment. Failures other than the two codes logged
 * as a cancel become an error result page. Success sets the stage to CHECK_RESULT and shows the
 * success page on the UI thread.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;

import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.could.huiyansdk.entity.HuiYanOsAuthResult;
import com.tencent.could.huiyansdk.overseas.HuiYanOsAuthCallBack;

public class FaceAuthListener implements HuiYanOsAuthCallBack {
    public final FaceCheckFragment fragment;

    public FaceAuthListener(FaceCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(int resultCode, String resultMessage, String resultDesc) {
        LogUtil.getInstance().error("FaceCheckFragment", "onFail: " + resultCode + ", " + resultMessage + ", " + resultDesc);
        // These two codes are only logged as a cancel; no result page is shown.
        if (212 == resultCode || 221 == resultCode) {
            LogUtil.getInstance().debug("FaceCheckFragment", "use cancel!");
            return;
        }

        String errorMsg;
        // For 1002, the message is built from the detail-reason format with the code and the
        // token-not-found text. Any other code passes the SDK message through unchanged.
        if (1002 == resultCode) {
            errorMsg = String.format(fragment.getString(R.string.ekyc_result_error_detail_reason),
                    resultCode, fragment.getString(R.string.ekyc_token_not_found));
        } else {
            errorMsg = resultMessage;
        }

        fragment.showErrorResult(EkycInnerErrorCode.EKYC_INNER_FACE_CHECK_ERROR, errorMsg);
    }

    @Override
    public void onSuccess(HuiYanOsAuthResult huiyanOsAuthResult) {
        EkycStateManager.InstanceHolder.instance.currentState = FlowStage.CHECK_RESULT;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // The success page switches fragments, so it is posted to the UI thread. With no
            // attached activity nothing is shown, and only an error is logged.
            activity.runOnUiThread(this::showResultPage);
        } else {
            LogUtil.getInstance().error("BaseFragment", "fragment attach activity is null");
        }
    }

    private void showResultPage() {
        fragment.showSuccessResult();
    }
}
