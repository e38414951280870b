/*
 * Shows the outcome of the face comparison stored in EkycStateManager and offers the matching exit
 * or retry actions. onCreateView reads compareResult once and picks one of three page states:
 * success, failure with retry buttons, or failure with a single quit button. It logs a tracking
 * event for each failure that has data. Each state shows either the single end button or the
 * previous and next pair. The buttons either report success or error to the SDK callback and
 * finish the activity, or reset the stage and reopen StateShowActivity for another attempt.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;

public class ShowCheckResultFragment extends BaseFlowFragment {

    @Override
    public boolean canGoBack() {
        // With a back stack, true is returned. Otherwise FaceCheckFragment replaces this page and
        // false is returned.
        AuthFragmentManager authFragmentManager = AuthFragmentManager.InstanceHolder.instance;
        if (authFragmentManager.hasBackStack()) {
            return true;
        } else {
            // 调到人脸采集页
            authFragmentManager.switchFragmentNoStack(new FaceCheckFragment());
            return false;
        }
    }

    @Override
    public void onPrepare() {
        Log.e("ShowCheckResultFragment", "childUpdateCurrentFlowState");
        // Marks this as the last stage: the three earlier stages get the first flag and the result
        // stage gets the second.
        EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
        ekycStateManager.currentState = FlowStage.CHECK_RESULT;
        ekycStateManager.updateFlowState(FlowStage.CARD_IDENTIFY, true, false);
        ekycStateManager.updateFlowState(FlowStage.INFO_CONFIRM, true, false);
        ekycStateManager.updateFlowState(FlowStage.FACE_CHECK, true, false);
        ekycStateManager.updateFlowState(FlowStage.CHECK_RESULT, false, true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // The page state is chosen only when the view is first created, using the result held at
        // that moment.
        if (null == rootView) {
            rootView = inflater
                .inflate(R.layout.ekyc_fragment_show_result_layout, container, false);

            EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
            CompareResult compareResult = ekycStateManager.compareResult;
            // A missing result or missing result data goes straight to showFailure, which then
            // hides the generic error text.
            if (compareResult != null && compareResult.getData() != null) {
                // With data present, code 12009 always gives the retry page but with canRetry
                // false. Its text is therefore the variant without remaining tries, whatever the
                // try count.
                if (12009 == compareResult.getCode()) {
                    showRetryableFailure(compareResult, false);
                    String errorInfo = BuriedPointManager
                        .createErrorInfo(compareResult.getCode(), compareResult.getMessage());
                    BuriedPointManager.getInstance().addBuriedPointInfo("Compare",
                        "CompareFail", errorInfo);
                    Log.d("taylor-->",
                        "compareResult=" + compareResult.getData().getTryTimes());
                } else {
                    // A result code of "0" in the data shows the success page, whatever the outer
                    // code is.
                    if ("0".equals(compareResult.getData().getResultCode())) {
                        // 显示成功页
                        showSuccessResult();
                    } else {
                        String errorInfo = BuriedPointManager
                            .createErrorInfo(compareResult.getCode(), compareResult.getMessage());
                        BuriedPointManager.getInstance().addBuriedPointInfo("Compare",
                            "CompareFail", errorInfo);
                        Log.d("taylor-->",
                            "compareResult=" + compareResult.getData().getTryTimes());
                        // Example: result code "1001" with 0 tries goes to showFailure, while the
                        // same code with 2 tries goes to the retry page showing 2.
                        if (compareResult.getData().getTryTimes() < 1) {
                            // 显示失败页，无重试机会
                            showFailure(compareResult);
                        } else {
                            // 显示失败页，可选择重试或退出
                            showRetryableFailure(compareResult, true);
                        }
                    }
                }
            } else {
                // 显示失败页，没有错误结果
                showFailure(compareResult);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 显示比对成功的页面，点击按钮结束
     */
    public final void showSuccessResult() {
        // 显示成功图标
        ImageView imageView = rootView.findViewById(R.id.ekyc_show_result_icon);
        imageView.setImageResource(R.drawable.ekyc_result_success_icon);

        // 隐藏错误文案
        rootView.findViewById(R.id.ekyc_error_msg_tv).setVisibility(View.INVISIBLE);

        // 显示成功文案
        TextView showResultTv = rootView.findViewById(R.id.ekyc_show_result_tv);
        showResultTv.setText(R.string.ekyc_result_success_txt);

        // 隐藏前进、后退按钮
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(
            View.INVISIBLE);

        // 唯一按钮是退出
        Button actionButton = rootView.findViewById(R.id.ekyc_end_result_page_btn);
        // The success callback fires before the activity is finished.
        actionButton.setOnClickListener(view -> {
            // 回调给用户
            EkycHySdkImp.getInstance().callSuccessCallBack();
            finishActivity();
        });
    }

    /**
     * Null input gives a generic message. The retry variant, which includes the remaining tries,
     * is used when tries are left (1 or more, as the page's retry button) and canRetry is true.
     */
    public final String buildErrorMessage(CompareResult compareResult, boolean canRetry) {
        if (compareResult == null || compareResult.getData() == null) {
            return getString(R.string.ekyc_result_error_error);
        }

        // The result code both selects the explanation text through getErrorStringRes and is shown
        // in the message itself.
        String resultCode = compareResult.getData().getResultCode();
        int errorStringResId = getErrorStringRes(resultCode);

        String errorMsg;
        // Example: 2 tries with canRetry true use the retry format with the result code, the
        // explanation and 2. The same 2 tries with canRetry false fall through to the other
        // format.
        if (compareResult.getData().getTryTimes() > 0 && canRetry) {
            errorMsg = String.format(
                getString(R.string.ekyc_result_error_reason),
                resultCode,
                getString(errorStringResId),
                compareResult.getData().getTryTimes()
            );
        } else {
            // This variant has no try count and appends the result's own message after the
            // explanation and a comma.
            errorMsg = String.format(
                getString(R.string.ekyc_result_error_reason_without_retry),
                resultCode,
                getString(errorStringResId) + ", " + compareResult.getMessage()
            );
        }
        return errorMsg;
    }

    /**
     * 显示失败重试页面，上一步按钮重新验证，下一步按钮结束
     *
     * @param compareResult 失败结果
     */
    public final void showRetryableFailure(CompareResult compareResult, boolean canRetry) {
        // 显示失败图标
        ImageView imageView = rootView.findViewById(R.id.ekyc_show_result_icon);
        imageView.setImageResource(R.drawable.ekyc_result_fail_icon);

        TextView showResultTv = rootView.findViewById(R.id.ekyc_show_result_tv);
        showResultTv.setText(R.string.ekyc_result_fail_txt);

        // The message is built once here, and the same string is passed on when the next button is
        // tapped.
        String errorMsg = buildErrorMessage(compareResult, canRetry);
        TextView errorMsgTv = rootView.findViewById(R.id.ekyc_error_msg_tv);
        errorMsgTv.setText(errorMsg);

        // 隐藏唯一按钮
        rootView.findViewById(R.id.ekyc_end_result_page_btn).setVisibility(View.INVISIBLE);

        // 展示前进、后退按钮
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(
            View.VISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(
            View.VISIBLE);

        // The next button ends the flow with the error callback; only the previous button starts
        // another attempt.
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setOnClickListener(view -> {
            // 结束并回调错误信息
            reportErrorAndRetry(errorMsg, view);
        });

        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setOnClickListener(view -> {
            // 调到StateShowActivity重试
            navigateToStateShow(view);
        });
    }

    /**
     * Final failure page: hides both step buttons and leaves the single end button as the only way
     * out.
     */
    public final void showFailure(CompareResult compareResult) {
        // 显示失败图标
        ImageView imageView = rootView.findViewById(R.id.ekyc_show_result_icon);
        imageView.setImageResource(R.drawable.ekyc_result_fail_icon);

        TextView showResultTv = rootView.findViewById(R.id.ekyc_show_result_tv);
        showResultTv.setText(R.string.ekyc_result_fail_txt);

        // With no data this is the generic message. It stays hidden on screen but is still passed
        // to the error callback on quit.
        String errorMsg = buildErrorMessage(compareResult, false);

        if (compareResult == null || compareResult.getData() == null) {
            // hide error msg
            rootView.findViewById(R.id.ekyc_error_msg_tv).setVisibility(View.INVISIBLE);
        } else {
            TextView errorMsgTv = rootView.findViewById(R.id.ekyc_error_msg_tv);
            errorMsgTv.setText(errorMsg);
        }

        // hide previous step button and confirm next button
        rootView.findViewById(R.id.ekyc_result_previous_step_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.ekyc_result_confirm_next_btn).setVisibility(View.INVISIBLE);

        Button actionButton = rootView.findViewById(R.id.ekyc_end_result_page_btn);
        // The single button is relabelled to quit and reports the error before closing.
        actionButton.setText(R.string.ekyc_result_quit);
        actionButton.setOnClickListener(view -> {
            // 结束并回调错误信息
            reportErrorAndExit(errorMsg, view);
        });
    }

    /**
     * 结束生物识别
     *
     * @param errorMessage 标准错误信息
     * @param v            view
     */
    private void reportErrorAndExit(String errorMessage, View v) {
        // Resets the shared stage to card identification, which is the only stage left with its
        // second flag set, before reporting.
        EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
        ekycStateManager.currentState = FlowStage.CARD_IDENTIFY;
        ekycStateManager.updateFlowState(FlowStage.CARD_IDENTIFY, false, true);
        ekycStateManager.updateFlowState(FlowStage.INFO_CONFIRM, false, false);
        ekycStateManager.updateFlowState(FlowStage.FACE_CHECK, false, false);
        ekycStateManager.updateFlowState(FlowStage.CHECK_RESULT, false, false);

        // Reports code 12008 with the page's message and then finishes the activity.
        EkycHySdkImp.getInstance()
            .callErrorCallBack(12008, errorMessage);
        finishActivity();
    }

    /**
     * 回调错误信息并结束
     *
     * @param errorMessage 标准错误信息
     * @param v            view
     */
    private void reportErrorAndRetry(String errorMessage, View v) {
        // Performs the same stage reset, callback with code 12008 and finish as
        // reportErrorAndExit.
        EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
        ekycStateManager.currentState = FlowStage.CARD_IDENTIFY;
        ekycStateManager.updateFlowState(FlowStage.CARD_IDENTIFY, false, true);
        ekycStateManager.updateFlowState(FlowStage.INFO_CONFIRM, false, false);
        ekycStateManager.updateFlowState(FlowStage.FACE_CHECK, false, false);
        ekycStateManager.updateFlowState(FlowStage.CHECK_RESULT, false, false);

        // 结束之前回调错误信息
        EkycHySdkImp.getInstance()
            .callErrorCallBack(12008, errorMessage);
        finishActivity();
    }

    private void navigateToStateShow(View view) {
        // 结束当前Activity
        if (getActivity() != null) {
            // The current activity is finished before the new one starts. The null check covers a
            // fragment that is no longer attached.
            getActivity().finish();
        }

        // Check mode "ekyc" restarts from card identification, and any other mode goes straight
        // back to face check. The stage is set before StateShowActivity is opened.
        if ("ekyc".equals(EkycHySdkImp.getInstance().getCommonCache().getCheckMode())) {
            EkycStateManager.InstanceHolder.instance.currentState = FlowStage.CARD_IDENTIFY;
        } else {
            EkycStateManager.InstanceHolder.instance.currentState = FlowStage.FACE_CHECK;
        }

        // 进入StateShowActivity页面
        Intent stateShowActivityIntent = new Intent(getActivity(), StateShowActivity.class);
        startActivity(stateShowActivityIntent);
    }

    /**
     * Maps a result code to its explanation string: "1001" and "1004" share one, "2016" has its
     * own, and anything else, including null, gets the default.
     */
    public final int getErrorStringRes(String errorCode) {
        int errorStringResId;
        if ("1001".equals(errorCode) || "1004".equals(errorCode)) {
            errorStringResId = R.string.ekyc_face_check_error_code_1001_1004;
        } else if ("2016".equals(errorCode)) {
            errorStringResId = R.string.ekyc_face_check_error_code_2006;
        } else {
            errorStringResId = R.string.ekyc_face_check_error_default;
        }
        return errorStringResId;
    }
}
