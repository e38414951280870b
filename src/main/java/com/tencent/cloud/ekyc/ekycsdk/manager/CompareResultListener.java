/*
 * Receives the network reply to the face comparison request, turns it into the CompareResult kept
 * on the shared EkycStateManager, and moves the flow to the CHECK_RESULT stage. A failed call
 * stores a hand-built result with code 12009, the network-error message and an empty data object.
 * A successful call parses the reply body with Gson instead. In both cases the UI thread restarts
 * StateShowActivity and finishes the calling activity, and the captured image bytes are dropped.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.net.IJsonDataListener;

public class CompareResultListener implements IJsonDataListener {

    public final EkycStateManager stateManager;
    public final Gson gson;
    public final Activity activity;

    public CompareResultListener(EkycStateManager stateManager, Gson gson, Activity activity) {
        this.stateManager = stateManager;
        this.gson = gson;
        this.activity = activity;
    }

    @Override
    public void onFailed(String error) {
        LogUtil.getInstance().error("EkycStateManager", " network fail! " + error);
        // The result is built by hand so that the result page finds a non-null result and data
        // object, just as it does after a parsed reply.
        stateManager.compareResult = new CompareResult();
        stateManager.compareResult.setCode(12009);
        stateManager.compareResult.setMessage(activity.getResources().getString(R.string.ekyc_result_error_face_check_network_error));
        stateManager.compareResult.setData(new CompareResult.DataClass());
        // The page switch is posted with runOnUiThread so that it runs on the main thread,
        // whichever thread delivers the callback.
        activity.runOnUiThread(() -> showResultPageOnFail(activity));
        // Releases the reference to the captured image once the comparison has answered, so its
        // bytes are not held for the rest of the flow.
        stateManager.imageData = null;
        CommonUtil.deleteFileWithPath(null);
    }

    @Override
    public void onSuccess(String body) {
        BuriedPointManager.getInstance().addBuriedPointInfo("Compare", "CompareSuccess");
        LogUtil.getInstance().error("EkycStateManager", "success! " + body);
        // Malformed JSON makes fromJson throw, so the page switch below would then never be
        // posted.
        stateManager.compareResult = gson.fromJson(body, CompareResult.class);
        activity.runOnUiThread(() -> showResultPageOnSuccess(activity));
        stateManager.imageData = null;
        CommonUtil.deleteFileWithPath(null);
    }

    /**
     * 比对失败结果落地页
     *
     */
    private void showResultPageOnFail(Activity activity) {
        // The stage is set on the shared manager before the activity starts, so it already reads
        // CHECK_RESULT when StateShowActivity is created.
        stateManager.currentState = FlowStage.CHECK_RESULT;
        activity.startActivity(new Intent(activity, StateShowActivity.class));
        // Finishing the caller removes it, so back from the result page does not return to it.
        activity.finish();
    }

    /**
     * 比对成功结果落地页
     *
     */
    private void showResultPageOnSuccess(Activity activity) {
        // Same steps as the failure page; the two outcomes differ only in the CompareResult stored
        // beforehand.
        stateManager.currentState = FlowStage.CHECK_RESULT;
        activity.startActivity(new Intent(activity, StateShowActivity.class));
        activity.finish();
    }

}
