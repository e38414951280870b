/*
 * Hosts the verification flow. It reads the current FlowStage from EkycStateManager and puts the
 * matching fragment in place through AuthFragmentManager. It does this on create, and again on
 * restart or new intent when the stage has changed. The cached flowStateType and the restarted
 * flag keep onRestart and onNewIntent from rebuilding the same stage twice. Back presses pop a
 * fragment instead of closing the activity, and both finish and onDestroy tell EkycStateManager
 * the flow is over.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.CardIdentifyFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.ShowCheckResultFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.cloud.ekyc.ekycsdk.view.StateGroupView;

/**
 * 当前Activity接对腾讯慧眼服务端接口采集状态展示类
 */
public class StateShowActivity extends BaseActivity {
    public StateGroupView stateGroupView;
    /**
     * Holds the stage whose fragment is shown. It is compared with the manager's current stage to
     * decide whether initView runs again, and onStop clears it when it is INFO_CONFIRM.
     */
    public FlowStage flowStateType;
    // 区分是点击启动方式，还是后台切换到前台的方式进来的
    public volatile boolean restarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.getInstance().error("StateShowActivity", "onCreate");
        setContentView(R.layout.activity_state_show_main);
        initView();
        EkycStateManager.getInstance().initFlowStates();
    }

    public final void initView() {
        // A missing host reports error 12006 and closes the activity without building the flow.
        if (TextUtils.isEmpty(CommonUtil.getHost())) {
            EkycStateManager.getInstance().handleError(this,
                    EkycInnerErrorCode.EKYC_INNER_ILLEGAL_TOKEN, getString(R.string.ekyc_illegal_token_error));
            return;
        }
        stateGroupView = findViewById(R.id.show_state_view);
        String ekycCheckMode = EkycHySdkImp.getInstance().getCommonCache().getCheckMode();
        // Any check mode other than "ekyc", null included, hides the state bar. INVISIBLE keeps
        // the bar's space in the layout.
        if (!"ekyc".equals(ekycCheckMode)) {
            stateGroupView.setVisibility(View.INVISIBLE);
        }
        // 获取SupportFragmentManager
        AuthFragmentManager.getInstance().setFragmentManager(getSupportFragmentManager());
        // 获取状态
        this.flowStateType = EkycStateManager.getInstance().getCurrentState();
        LogUtil.getInstance().error("StateShowActivity", "initView: " + "currentType: " + this.flowStateType);

        // CARD_IDENTIFY and CHECK_RESULT use switchFragment, while INFO_CONFIRM and FACE_CHECK use
        // switchFragmentNoStack. If getCurrentState returns null, this enum switch throws
        // NullPointerException.
        switch (flowStateType) {
            case CARD_IDENTIFY:
                // 首个增加到管理
                AuthFragmentManager.getInstance().switchFragment(new CardIdentifyFragment());
                break;
            case INFO_CONFIRM:
                AuthFragmentManager.getInstance().switchFragmentNoStack(new InfoConfirmFragment());
                break;
            case FACE_CHECK:
                AuthFragmentManager.getInstance().switchFragmentNoStack(new FaceCheckFragment());
                break;
            case CHECK_RESULT:
                AuthFragmentManager.getInstance().switchFragment(new ShowCheckResultFragment());
                break;
            default:
                LogUtil.getInstance().error("StateShowActivity", "unknown fragment type");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.getInstance().error("StateShowActivity", "onNewIntent: " + restarted);
        // restarted is set in onRestart and cleared in onResume, so only the onNewIntent of the
        // restart itself returns here.
        if (restarted) {
            // if onRestart called, this calling is unneeded
            return;
        }
        FlowStage newStateType = EkycStateManager.getInstance().getCurrentState();
        // The page is rebuilt only when the stage changed or the cache was cleared. For example,
        // with INFO_CONFIRM cached, a stop and then a new intent still at INFO_CONFIRM rebuilds,
        // because onStop nulled the cache.
        if (this.flowStateType == null || newStateType != this.flowStateType) {
            initView();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.restarted = true;
        FlowStage newStateType = EkycStateManager.getInstance().getCurrentState();
        LogUtil.getInstance().error("StateShowActivity",
                "onRestart : " + newStateType + ", " + this.flowStateType);
        // The same check as in onNewIntent. It runs here so a return from the background also
        // shows a stage that moved on while the activity was stopped.
        if (this.flowStateType == null || newStateType != this.flowStateType) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.getInstance().error("StateShowActivity", "onResume");
        // Clearing the flag lets a later onNewIntent, while the activity stays in front, compare
        // stages again.
        restarted = false;
    }

    @Override
    public void onBackPressed() {
        Log.e("StateShowActivity", "onBackPressed");
        // super is never called, so a back press does not close the activity by itself; the effect
        // of the press depends on popBackFragment.
        AuthFragmentManager.getInstance().popBackFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.getInstance().error("StateShowActivity", "onStop flowStateType=" + flowStateType);
        // Dropping INFO_CONFIRM makes the next onRestart or onNewIntent rebuild that page even if
        // the stage is unchanged. Other stages are kept.
        if (flowStateType == FlowStage.INFO_CONFIRM) {
            flowStateType = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.e("StateShowActivity", "onDestroy");
        // finish() also calls EkycStateManager.finish, so a normal close reaches it twice. A
        // destroy without finish reaches it only here.
        EkycStateManager.getInstance().finish();
        super.onDestroy();
    }

    @Override
    public void finish() {
        Log.e("StateShowActivity", "finish");
        EkycStateManager.getInstance().finish();
        AuthFragmentManager.getInstance().close();
        super.finish();
    }
}
