/*
 * Runs the card-scan step. When the view is first built, it shows a waiting dialog and posts the
 * eKYC token to the config endpoint. ConfigDataListener then either stores the returned card OCR
 * config or routes the failure to reportConfigError. Tapping the start button builds an
 * OcrCheckConfig from that stored config and hands it, with the activity and an OcrResultHandler,
 * to the shared OnlyOcrImp singleton. Backing out reports a user-cancel error to the SDK callback.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.manager.BuriedPointManager;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CardOCRConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.CommonCache;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.OcrResultHandler;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.TXCHttp;

import java.lang.ref.WeakReference;

public class CardIdentifyFragment extends BaseFlowFragment {
    public AnimationDrawable loadingAnimation;
    public WaitingOcrResultDialog waitingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and the config request sent only while rootView is null, so a
        // view rebuilt for the same live fragment reuses the cached view and sends no new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_card_identify_layout, container, false);
            loadEkycConfig();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the animation and closes any open dialog before the base class clears rootView.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }

        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean canGoBack() {
        // Backing out of this step reports the user-cancel error code with the cancel text and
        // still returns true.
        EkycHySdkImp.getInstance().callErrorCallBack(EkycInnerErrorCode.EKYC_INNER_OCR_USER_CANCEL,
                getString(R.string.ekyc_user_cancel_error));

        return true;
    }

    /**
     * Wires the start button and tip text, then shows the waiting dialog before the request goes
     * out. The dialog stays open until ConfigDataListener dismisses it on success or
     * reportConfigError does on failure.
     */
    public final void loadEkycConfig() {
        rootView.findViewById(R.id.ekyc_start_card_identify).setOnClickListener(view -> {
            startOcr(view);
        });

        TextView cardScanTips = rootView.findViewById(R.id.ekyc_card_identify_txt_view);
        cardScanTips.setText(getString(R.string.ekyc_id_card_orc_info_txt));

        Activity context = getActivity();
        // The dialog is created once and reused, so a repeat call shows the same instance.
        if (waitingDialog == null) {
            waitingDialog = new WaitingOcrResultDialog(context);
            waitingDialog.updateInfoText("请等待...");
            waitingDialog.adjustDialogWidth(context.getWindowManager());
        }
        waitingDialog.show();

        // The token is spliced into the JSON body unescaped, and is also passed in the URL.
        String tokenData = "{ \"token\": \"" + EkycHySdkImp.getInstance().getCommonCache().getEkycToken() + "\"}";
        String urlWithToken = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/ekyc/config",
                EkycHySdkImp.getInstance().getCommonCache().getEkycToken());
        // The listener holds this fragment and the activity so its callbacks can reach the dialog
        // and route errors.
        ConfigDataListener listener = new ConfigDataListener(this, context);

        // 发送网络请求
        NetWorkParam networkRequest = NetWorkParam.NetWorkParamBuilder.newBuilder()
                .setRequestData(tokenData)
                .setUrl(urlWithToken)
                .setHttpMethod(HttpMethod.POST)
                .setGzip(false)
                .createNetWorkParam();
        TXCHttp.sendRequest(networkRequest, listener);
    }

    /**
     * Static so that ConfigDataListener can call it. It closes the waiting dialog, records a
     * GetEKYCConfig event with the network error code and the given text, then passes the same
     * code to handleError with a fixed message.
     */
    public static void reportConfigError(CardIdentifyFragment frag, Activity context, String error) {
        if (frag.waitingDialog != null && frag.waitingDialog.isShowing()) {
            frag.waitingDialog.dismiss();
        }

        String errorInfo = BuriedPointManager.createErrorInfo(EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, error);
        BuriedPointManager.getInstance().addBuriedPointInfo("Ocr", "GetEKYCConfig", errorInfo);

        EkycStateManager.InstanceHolder.instance.handleError(context,
                EkycInnerErrorCode.EKYC_INNER_OCR_NETWORK_ERROR, "network error!");
    }

    /**
     * Reuses the manager's OcrCheckConfig, overwriting its fields from the cached CardOCRConfig
     * when one exists. When the manager has no config, a fresh default OcrCheckConfig is used and
     * the cached CardOCRConfig is not read.
     */
    private void startOcr(View view) {
        EkycStateManager manager = EkycStateManager.InstanceHolder.instance;
        FragmentActivity activity = getActivity();
        OcrCheckConfig ocrCheckConfig;
        if (manager.ocrCheckConfig == null) {
            ocrCheckConfig = new OcrCheckConfig();
        } else {
            CommonCache commonCache = EkycHySdkImp.getInstance().getCommonCache();
            if (commonCache != null && commonCache.getCardOCRConfig() != null) {
                CardOCRConfig cardOCRConfig = commonCache.getCardOCRConfig();
                // Any mode other than exactly "double", including null, turns double check off;
                // "async" below follows the same rule.
                if ("double".equals(cardOCRConfig.getCardOCREnterMode())) {
                    manager.ocrCheckConfig.setUseDoubleCheck(true);
                } else {
                    manager.ocrCheckConfig.setUseDoubleCheck(false);
                }

                if ("async".equals(cardOCRConfig.getCardOCRCallingMode())) {
                    manager.ocrCheckConfig.setUseAsync(true);
                } else {
                    manager.ocrCheckConfig.setUseAsync(false);
                }

                // 获取配置的异步等待参数
                manager.ocrCheckConfig.setAsyncCardOcrWaitTime(cardOCRConfig.getAsyncCardOcrWaitTime());
                manager.ocrCheckConfig.setAsyncCardOcrPullingTimes(cardOCRConfig.getAsyncCardOcrPullingTimes());
                manager.ocrCheckConfig.setAsyncCardOcrPullingWaitTime(cardOCRConfig.getAsyncCardOcrPullingWaitTime());

                // 获取所有支持的证件类型
                manager.ocrCheckConfig.setCardType(cardOCRConfig.getCardType());
                ocrCheckConfig = manager.ocrCheckConfig;
            } else {
                // With no cached CardOCRConfig, the manager's config is passed on as it stands.
                ocrCheckConfig = manager.ocrCheckConfig;
            }
        }

        OcrResultHandler handler = new OcrResultHandler(manager, activity);
        OnlyOcrImp ocrImp = OnlyOcrImp.SingletonHolder.instance;
        LogUtil.getInstance().debug("OnlyOcrImp", "start ocr auth");
        // OnlyOcrImp is a shared singleton, so each start overwrites the activity, config,
        // callback and context set by the previous one.
        ocrImp.activityRef = new WeakReference<>(activity);
        ocrImp.checkConfig = ocrCheckConfig;
        ocrImp.resultCallback = handler;
        // The context reference is set here, then its referent is passed straight to startOcr.
        ocrImp.contextRef = new WeakReference<>(activity);
        ocrImp.startOcr(activity);
    }

    /**
     * Marks CARD_IDENTIFY as current with flags (false, true) and gives every later stage (false,
     * false). FaceCheckFragment instead gives the earlier stages true as the first flag.
     */
    @Override
    public void onPrepare() {
        EkycStateManager manager = EkycStateManager.InstanceHolder.instance;
        manager.currentState = FlowStage.CARD_IDENTIFY;
        manager.updateFlowState(FlowStage.CARD_IDENTIFY, false, true);
        manager.updateFlowState(FlowStage.INFO_CONFIRM, false, false);
        manager.updateFlowState(FlowStage.FACE_CHECK, false, false);
        manager.updateFlowState(FlowStage.CHECK_RESULT, false, false);
    }
}
