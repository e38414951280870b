/*
 * Receives the card OCR outcome and either advances or ends the flow held in EkycStateManager. On
 * success it stores the OCR JSON, sets the stage to INFO_CONFIRM and swaps in the info
 * confirmation fragment without a back stack entry. On failure it records the error and passes it
 * to handleError, which closes the activity and reports to the host. Both paths then clear the
 * result callback held by OnlyOcrImp.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;

import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;

public class OcrResultHandler implements OcrResultCallback {
    public final EkycStateManager stateManager;
    public final Activity activity;

    public OcrResultHandler(EkycStateManager stateManager,Activity activity) {
        this.stateManager = stateManager;
        this.activity = activity;
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        String errorInfo = BuriedPointManager.createErrorInfo(errorCode,errorMessage);
        BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "OcrFail",errorInfo);
        stateManager.handleError(activity,errorCode,errorMessage);
        OnlyOcrImp.SingletonHolder.instance.resultCallback = null;
    }

    @Override
    public void onSuccess(OcrResultData ocrResultData) {
        stateManager.ocrResultJson = ocrResultData.getOcrResultJson();
        stateManager.currentState = FlowStage.INFO_CONFIRM;
        AuthFragmentManager.InstanceHolder.instance.switchFragmentNoStack(new InfoConfirmFragment());
        BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "OcrSuccess");
        OnlyOcrImp.SingletonHolder.instance.resultCallback = null;
    }
}
