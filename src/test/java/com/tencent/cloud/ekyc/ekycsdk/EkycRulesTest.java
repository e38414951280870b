package com.tencent.cloud.ekyc.ekycsdk;

import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.ASYNC_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.IMAGE;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.LIVENESS_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.SYNC_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.startedActivity;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OcrRequester;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;
import com.tencent.cloud.ekyc.ocrauth.ver.EkycOcrSdkImp;
import com.tencent.cloud.ekyc.ocrauth.ver.VerificationRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the jobs rest on: the token's grammar, the host lookup, and the async OCR poll.
 */
@RunWith(RobolectricTestRunner.class)
public class EkycRulesTest extends EkycTestSupport {
    /** Reports 12006 and leaves the flow state alone, whose set-up needs the context init gives. */
    @Test
    public void startBeforeInitReports12006() {
        // Puts the flow in a state that start would otherwise reset, so the later assertion shows
        // the call left it untouched.
        EkycStateManager.getInstance().currentState = FlowStage.CHECK_RESULT;
        EkycHySdkImp.getInstance().inInit = false;
        // The recorded entry has nothing after the code, so no message is passed with this 12006.
        EkycHySdk.startEkycCheck(SYNC_TOKEN, config, recorder);
        assertEquals(List.of("12006 "), recorder.calls);
        assertEquals(FlowStage.CHECK_RESULT, EkycStateManager.getInstance().currentState);
    }

    /**
     * Each bad input is rejected before any activity starts, and the four failures are recorded in
     * call order.
     */
    @Test
    public void tokenRulesAnswerAsWritten() {
        Context app = RuntimeEnvironment.getApplication();
        // A null config fails the parameter check, which reports a different message from the
        // token failures.
        EkycHySdk.startEkycCheck(SYNC_TOKEN, null, recorder);
        EkycHySdk.startEkycCheck("ekyctoken0", config, recorder);
        // Index 10 holds 4 here, a mode none of the shared tokens use, while the host code 01 is
        // valid.
        EkycHySdk.startEkycCheck("ekyctoken04xxxx01host", config, recorder);
        EkycHySdk.startEkycCheck("", config, recorder);
        assertEquals(List.of("12007 " + app.getString(R.string.txy_ekyc_error_msg_check_param),
                "12007 Unsupported token！", "12007 Unsupported token！", "12007 Unsupported token！"), recorder.calls);
    }

    /** A poll answered with a non-zero code ends in the error alone (no job here for this token). */
    @Test
    public void asyncResultWithAnErrorCodeEndsInTheErrorAlone() throws Exception {
        // The same token is set both on the common cache and on the OCR check config, so the query
        // is made for this token.
        EkycHySdkImp.getInstance().getCommonCache().setEkycToken(SYNC_TOKEN);
        OnlyOcrImp.SingletonHolder.instance.checkConfig = new OcrCheckConfig();
        OnlyOcrImp.SingletonHolder.instance.checkConfig.setToken(SYNC_TOKEN);
        // A thread-safe list lets a callback add while waitFor reads it on the test thread.
        List<String> calls = new CopyOnWriteArrayList<>();
        OcrRequester.getInstance().scheduleResultQuery(RuntimeEnvironment.getApplication(), new OcrRequester.OcrRequestCallback() {
            public void onRequestAccepted() {
                calls.add("accepted");
            }

            public void onResult(JSONObject resultData, int code, String msg, String imageBase64) {
                calls.add("result " + code);
            }

            public void onError(int errorCode, String msg) {
                calls.add("error " + errorCode);
            }
        }, 1, IMAGE);
        // This returns on the first callback; the equality check then also proves no accepted or
        // result call came before the error.
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("error 12001"), calls);
    }

    @Test
    public void verificationRequestWithoutKeyFramesPrintsAnEmptyList() {
        assertEquals("[]", new VerificationRequest().keyFrameToString());
    }

    /**
     * Host code 99 is not in HOST_ENTITIES, where only 01 is registered, and the second token is
     * cut off before it holds any host code.
     */
    @Test
    public void unknownOrMissingHostCodeReports12006Once() {
        String illegal = "12006 " + RuntimeEnvironment.getApplication().getString(R.string.ekyc_illegal_token_error);
        for (String token : new String[] {"ekyctoken01sync99host", "ekyctoken01sy"}) {
            recorder.calls.clear();
            EkycHySdk.startEkycCheck(token, config, recorder);
            // The token check happens on the state page, so the page must be built before the
            // failure is recorded, and it finishes itself afterwards.
            StateShowActivity activity = startedActivity(StateShowActivity.class);
            assertEquals(List.of(illegal), recorder.calls);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Index 10 holds 3 in this token, so the state page goes straight to the face check with no
     * OCR step and nothing reported yet.
     */
    @Test
    public void faceOnlyTokenStartsAtTheFaceCheck() {
        EkycHySdk.startEkycCheck(LIVENESS_TOKEN, config, recorder);
        StateShowActivity activity = startedActivity(StateShowActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ekyc_main_state_show_frame)
                instanceof FaceCheckFragment);
        assertEquals(View.INVISIBLE, activity.stateGroupView.getVisibility());
        assertEquals(List.of(), recorder.calls);
    }

    /** Gives up polling with the pending answer, which the page shows as a recognition error. */
    @Test
    public void asyncOcrPollGivesUpWithARecognitionError() throws Exception {
        // a host whose own page waits for one poll only: the job is still pending then
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Wait time 1 with zero extra pulls leaves the job still pending when the single poll is
        // made.
        OcrCheckConfig checkConfig = new OcrCheckConfig();
        checkConfig.setToken(ASYNC_TOKEN);
        checkConfig.setUseAsync(true);
        checkConfig.setAsyncCardOcrWaitTime(1);
        checkConfig.setAsyncCardOcrPullingTimes(0);
        List<String> results = new CopyOnWriteArrayList<>();
        EkycOcrSdkImp.startOcr(host, checkConfig, new OcrResultCallback() {
            public void onFail(int errorCode, String errorMessage) {
                results.add(errorCode + " " + errorMessage);
            }

            public void onSuccess(OcrResultData data) {
                results.add("card " + data.getOcrResultJson());
            }
        });
        // Calls the scan kit's success listener directly with the fixed image, in place of a real
        // scan.
        OnlyOcrImp.SingletonHolder.instance.kitResultListener.onProcessSucceed(IMAGE);
        // Stops on whichever comes first, a host callback or the error dialog, so the following
        // assertion can tell the two apart.
        waitFor(() -> !results.isEmpty() || ShadowDialog.getLatestDialog() instanceof ErrorInfoDialog);
        // An empty list means the pending answer went to the page's dialog and did not reach the
        // host callback.
        assertEquals(List.of(), results);
        ErrorInfoDialog dialog = (ErrorInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected text is the reason template filled with the recognition error message
        // followed by (3003), and the number 3.
        assertEquals(host.getString(R.string.ekyc_dialog_error_reason,
                host.getString(R.string.ekyc_ocr_network_identify_error) + "(3003)", 3),
                dialog.errorInfoText.getText().toString());
    }
}
