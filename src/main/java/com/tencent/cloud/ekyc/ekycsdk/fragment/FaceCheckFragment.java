/*
 * Runs the face-check step. The next button starts HuiYan face auth with the eKYC token and a
 * config built from the SDK's language settings. It registers FaceResultListener to keep the raw
 * result data and FaceAuthListener to react to the outcome. Those listeners call showSuccessResult
 * or showErrorResult; each sets the stage to CHECK_RESULT, stores a CompareResult on
 * EkycStateManager and switches to ShowCheckResultFragment. The previous button pops the back
 * stack.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.could.huiyansdk.entity.LanguageStyle;
import com.tencent.could.huiyansdk.entity.ResultData;
import com.tencent.could.huiyansdk.enums.PageColorStyle;
import com.tencent.could.huiyansdk.overseas.HuiYanOsApi;
import com.tencent.could.huiyansdk.overseas.HuiYanOsConfig;

public class FaceCheckFragment extends BaseFlowFragment {
    /**
     * Filled in by FaceResultListener. When its response is non-empty, showErrorResult parses it
     * instead of building a result from the error code.
     */
    public ResultData resultData = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_face_check_layout, container, false);
            initViews();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void initViews() {
        Button startFaceCheck = rootView.findViewById(R.id.ekyc_face_confirm_next_btn);
        startFaceCheck.setOnClickListener(view -> startFaceAuth(view));

        View previousStepBtn = rootView.findViewById(R.id.ekyc_face_previous_step_btn);
        previousStepBtn.setOnClickListener(FaceCheckFragment::onPreviousStep);
    }

    public static void onPreviousStep(View view) {
        AuthFragmentManager fragmentManager = AuthFragmentManager.InstanceHolder.instance;
        fragmentManager.popBackFragment();
    }

    @Override
    public boolean canGoBack() {
        AuthFragmentManager fragmentManager = AuthFragmentManager.InstanceHolder.instance;
        // With no back stack in ekyc check mode, back replaces this page with a new
        // InfoConfirmFragment without stacking it and returns false. In every other case it
        // returns true.
        if (!fragmentManager.hasBackStack() && "ekyc".equals(EkycHySdkImp.getInstance().getCommonCache().getCheckMode())) {
            InfoConfirmFragment fragment = new InfoConfirmFragment();
            fragmentManager.switchFragmentNoStack(fragment);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a local success result, with code 0 and result code "0", instead of parsing the SDK
     * response.
     */
    public final void showSuccessResult() {
        EkycStateManager manager = EkycStateManager.InstanceHolder.instance;
        manager.currentState = FlowStage.CHECK_RESULT;

        CompareResult compareResult = new CompareResult();
        compareResult.setCode(0);
        compareResult.setMessage(getString(R.string.ekyc_result_success_txt));
        CompareResult.DataClass data = new CompareResult.DataClass();
        data.setResultCode("0");
        compareResult.setData(data);

        manager.compareResult = compareResult;
        AuthFragmentManager.InstanceHolder.instance.switchFragment(new ShowCheckResultFragment());
    }

    /**
     * When FaceResultListener stored a non-empty response, that response is parsed and errorCode
     * and errorMsg are ignored. Otherwise the result gets code 12009 and the given message. For
     * example, no stored data with errorCode 12001 gives code 12009 with the network-error text.
     */
    public final void showErrorResult(int errorCode, String errorMsg) {
        EkycStateManager manager = EkycStateManager.InstanceHolder.instance;
        manager.currentState = FlowStage.CHECK_RESULT;

        Gson gson = new Gson();
        CompareResult compareResult = new CompareResult();
        if (resultData == null || TextUtils.isEmpty(resultData.response)) {
            compareResult.setData(new CompareResult.DataClass());

            if (errorCode == 12001) {
                errorMsg = getString(R.string.ekyc_result_error_face_check_network_error);
            }
            compareResult.setCode(12009);
            compareResult.setMessage(errorMsg);
        } else {
            // Gson throws here if the stored response is not valid JSON, and the exception is not
            // caught in this method.
            compareResult = gson.fromJson(resultData.response, CompareResult.class);
        }

        manager.compareResult = compareResult;
        AuthFragmentManager.InstanceHolder.instance.switchFragment(new ShowCheckResultFragment());
    }

    private void startFaceAuth(View view) {
        BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "StartCompare");
        HuiYanOsConfig config = new HuiYanOsConfig();
        config.setPageColorStyle(PageColorStyle.Light);
        config.setAuthLicense(EkycHySdkImp.getInstance().getLicenseFile());

        EkycHyConfig ekycHyConfig = EkycHySdkImp.getInstance().getEkycHyConfig();
        LanguageStyle languageStyle;
        // Without an EkycHyConfig, the language falls back to AUTO and the language code stays an
        // empty string.
        if (ekycHyConfig == null) {
            languageStyle = LanguageStyle.AUTO;
        } else {
            // Maps the SDK's language enum to HuiYan's by matching name; any value not listed
            // becomes AUTO.
            switch (ekycHyConfig.getLanguageStyle()) {
                case ENGLISH:
                    languageStyle = LanguageStyle.ENGLISH;
                    break;
                case SIMPLIFIED_CHINESE:
                    languageStyle = LanguageStyle.SIMPLIFIED_CHINESE;
                    break;
                case TRADITIONAL_CHINESE:
                    languageStyle = LanguageStyle.TRADITIONAL_CHINESE;
                    break;
                case CUSTOMIZE_LANGUAGE:
                    languageStyle = LanguageStyle.CUSTOMIZE_LANGUAGE;
                    break;
                case AUTO:
                default:
                    languageStyle = LanguageStyle.AUTO;
                    break;
            }
        }
        config.setLanguageStyle(languageStyle);

        String languageCode = "";
        if (ekycHyConfig != null) {
            languageCode = ekycHyConfig.getLanguageCode();
        }

        config.setLanguageCode(languageCode);
        // 删除SDK视频缓存
        config.setDeleteVideoCache(true);
        config.isShowGuidePage = false;
        // The result-data callback is registered before auth starts, so it is in place for this
        // run.
        HuiYanOsApi.setResultDataCallBack(new FaceResultListener(this));
        HuiYanOsApi.startHuiYanAuth(EkycHySdkImp.getInstance().getCommonCache().getEkycToken(),
                config, new FaceAuthListener(this));
    }

    /**
     * Marks FACE_CHECK as current with flags (false, true). The two earlier stages get (true,
     * false) and CHECK_RESULT gets (false, false).
     */
    @Override
    public void onPrepare() {
        EkycStateManager manager = EkycStateManager.InstanceHolder.instance;
        manager.currentState = FlowStage.FACE_CHECK;

        manager.updateFlowState(FlowStage.CARD_IDENTIFY, true, false);
        manager.updateFlowState(FlowStage.INFO_CONFIRM, true, false);
        manager.updateFlowState(FlowStage.FACE_CHECK, false, true);
        manager.updateFlowState(FlowStage.CHECK_RESULT, false, false);
    }
}
