/*
 * Holds the state of one identity verification flow in a single shared instance: the OCR result,
 * captured image bytes, OCR settings, current stage, comparison result, extra info and a map of
 * display states for each stage. The constructor fills that map for all four stages, taking
 * strings from the SDK's resource context and falling back to the application context.
 * updateFlowState later rewrites one entry's label and flags. The fields are public and written
 * directly by the result callbacks; the OCR handler sets INFO_CONFIRM and the compare listener
 * sets CHECK_RESULT. handleError ends the flow by finishing the activity and forwarding the error
 * to the SDK's error callback.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 实名认证流程 状态 管理器
 */
public class EkycStateManager {
    public JSONObject ocrResultJson;
    public byte[] imageData;
    public OcrCheckConfig ocrCheckConfig;
    /**
     * Starts at CARD_IDENTIFY, the first stage; neither initFlowStates nor finish resets it.
     */
    public FlowStage currentState = FlowStage.CARD_IDENTIFY;
    /**
     * Keyed by stage; each FlowState is built from the stage, two flags, a label and a step number
     * given as a string from "1" to "4".
     */
    public Map<FlowStage, FlowState> flowStates;
    public CompareResult compareResult;
    public String extraInfo;

    public static final class InstanceHolder {
        /**
         * Built on first access to InstanceHolder, so the constructor's map setup runs at that
         * moment and needs at least one SDK context to be set by then.
         */
        public static final EkycStateManager instance = new EkycStateManager();
    }

    public static EkycStateManager getInstance() {
        return InstanceHolder.instance;
    }

    public FlowStage getCurrentState() {
        return currentState;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public JSONObject getOcrResultJson() {
        return ocrResultJson;
    }

    /**
     * Called from both finish and onDestroy of StateShowActivity, also after a retry has started
     * the next activity, so it keeps the flow state; this manager holds no activity to release.
     */
    public void finish() {
        LogUtil.getInstance().debug("EkycStateManager", "finish, stage: " + currentState);
    }

    public EkycStateManager() {
        initFlowStates();
    }

    /**
     * 初始化流程状态
     */
    public void initFlowStates() {

        // The map is created once and cleared on later calls, so existing references to it stay
        // valid after a reset.
        if (flowStates == null) {
            flowStates = new HashMap<>();
        }

        // The resource context is preferred, and the application context is used only when it is
        // absent.
        Context context = EkycHySdkImp.getInstance().getResContext();
        if (null == context) {
            context = EkycHySdkImp.getInstance().getAppContext();
        }

        flowStates.clear();
        // Only CARD_IDENTIFY starts with its second flag true; its label resource id is chosen by
        // CommonUtil at run time rather than fixed.
        flowStates.put(FlowStage.CARD_IDENTIFY, new FlowState(FlowStage.CARD_IDENTIFY, false, true,
                context.getString(CommonUtil.getCardIdentifyResId()), "1"));
        flowStates.put(
                FlowStage.INFO_CONFIRM,
                new FlowState(
                        FlowStage.INFO_CONFIRM,
                        false,
                        false,
                        context.getString(R.string.ekyc_state_info_confirm),
                        "2"));
        flowStates.put(
                FlowStage.FACE_CHECK,
                new FlowState(
                        FlowStage.FACE_CHECK,
                        false,
                        false,
                        context.getString(R.string.ekyc_state_face_check),
                        "3"));
        flowStates.put(
                FlowStage.CHECK_RESULT,
                new FlowState(
                        FlowStage.CHECK_RESULT,
                        false,
                        false,
                        context.getString(R.string.ekyc_state_check_result),
                        "4"));
    }

    public void updateFlowState(
            FlowStage stage, boolean isSuccess, boolean isCurrent) {

        if (null == flowStates) {
            LogUtil.getInstance().error("EkycStateManager", "there is not map");
            return;
        }
        // A stage missing from the map is logged and ignored, so this method never adds a key
        // beyond those initFlowStates created.
        FlowState flowState = flowStates.get(stage);
        if (flowState != null) {
            Context context = EkycHySdkImp.getInstance().getResContext();
            if (null == context) {
                context = EkycHySdkImp.getInstance().getAppContext();
            }

            // Unlike initFlowStates, this method returns without changes when neither context is
            // available.
            if (null == context) {
                Log.e("EkycStateManager", "flowState is null!");
                return;
            }
            // The label is read again through getStateText, so it follows the resources in effect
            // at the time of the update.
            flowState.setStateTxt(getStateText(context, stage));
            flowState.setSuccess(isSuccess);
            flowState.setCurrent(isCurrent);
            // put stores the same object that was fetched, so the setters above have already
            // changed the map's content.
            flowStates.put(stage, flowState);
        } else {
            Log.e("EkycStateManager", "flowState is null!");
        }
    }

    /**
     * Maps each stage to the same resource that initFlowStates uses; any other stage falls to the
     * card identification text, and a null stage makes the switch throw NullPointerException.
     */
    public final String getStateText(Context context, FlowStage stage) {
        switch (stage) {
            case CARD_IDENTIFY:
                return context.getString(CommonUtil.getCardIdentifyResId());
            case INFO_CONFIRM:
                return context.getString(R.string.ekyc_state_info_confirm);
            case FACE_CHECK:
                return context.getString(R.string.ekyc_state_face_check);
            case CHECK_RESULT:
                return context.getString(R.string.ekyc_state_check_result);
            default:
                return context.getString(CommonUtil.getCardIdentifyResId());
        }
    }

    public void handleError(Activity activity, int errorCode, String errorMsg) {
        if (activity != null) {
            // runOnUiThread finishes the activity at once when already on the UI thread and
            // otherwise queues it, so the error callback below may run before the activity is
            // gone.
            activity.runOnUiThread(activity::finish);
        }

        LogUtil.getInstance()
                .error("EkycStateManager", "errorCode: " + errorCode + " errorMsg: " + errorMsg);
        // A null activity still reaches this call, so the host is told of the error even when
        // there is no screen to close.
        EkycHySdkImp.getInstance().callErrorCallBack(errorCode, errorMsg);
    }
}
