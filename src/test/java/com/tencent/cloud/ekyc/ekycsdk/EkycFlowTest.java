/*
 * Runs the identity-check SDK as a host app would, with the server from EkycTestSupport answering
 * its requests. It covers the card scan and its licence-refusal dialog, card recognition and
 * confirmation, the face step and the result screen, back navigation, the waiting screen's compare
 * request, the OCR-only entry, the SDK's own camera page and the language setting. Tests start a
 * check with one of the support class's tokens, act through views and through listener fields of
 * SDK singletons, and read results from the recorder's calls, the fragment in the main frame and
 * the latest dialog. The SDK keeps its flow in singletons such as EkycStateManager and OnlyOcrImp,
 * so some tests set those fields directly before opening a screen.
 */
package com.tencent.cloud.ekyc.ekycsdk;

import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.ASYNC_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.IMAGE;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.LIVENESS_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.SYNC_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.TWO_SIDED_TOKEN;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.click;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.runOcrScreenToItsLicenceCheck;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.startedActivity;
import static com.tencent.cloud.ekyc.ekycsdk.EkycTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.base.entity.OcrResultData;
import com.tencent.cloud.ekyc.base.enums.LanguageStyle;
import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.activity.WaitingResultActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.CompareResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.CardIdentifyFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.InfoConfirmFragment;
import com.tencent.cloud.ekyc.ekycsdk.fragment.ShowCheckResultFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OcrRequestActivity;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;
import com.tencent.cloud.ekyc.ocrauth.ver.EkycOcrSdkImp;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The identity check as a host app runs it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EkycFlowTest extends EkycTestSupport {
    /**
     * Starts a check and returns the StateShowActivity it launched, but only after the card OCR
     * configuration fetched for the token is in the common cache; the scan button is pressed only
     * after that.
     */
    StateShowActivity startCardIdentification(String token) throws Exception {
        EkycHySdk.startEkycCheck(token, config, recorder);
        StateShowActivity activity = startedActivity(StateShowActivity.class);
        waitFor(() -> EkycHySdkImp.getInstance().getCommonCache().getCardOCRConfig() != null);
        return activity;
    }

    /**
     * The fragment in the main frame is the flow's current step, and tests compare its class to
     * tell which step is showing.
     */
    static Fragment page(StateShowActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ekyc_main_state_show_frame);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ocrLicenceRefusalOpensTheErrorDialogWhoseRetryStartsAgainAndConfirmReports() throws Exception {
        StateShowActivity activity = startCardIdentification(SYNC_TOKEN);
        // The click starts the OCR SDK's screen; the helper runs that screen until its licence
        // check refuses, which finishes the screen and shows the SDK's error dialog.
        click(activity.findViewById(R.id.ekyc_start_card_identify));
        OcrDetectActivity screen = runOcrScreenToItsLicenceCheck();
        assertTrue(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ErrorInfoDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.txy_ocr_local_ver_fail_error),
                ((TextView) dialog.findViewById(R.id.ekyc_error_reason_show_txt)).getText().toString());

        // Retry starts the scan again, so a second OCR screen meets the same refusal and a new
        // dialog opens.
        click(dialog.findViewById(R.id.ekyc_error_dialog_retry_tv));
        runOcrScreenToItsLicenceCheck();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only confirm reports to the host: the callback gets code 12005 with the licence error
        // text exactly once, and the check screen finishes.
        click(dialog.findViewById(R.id.ekyc_error_dialog_confirm_tv));
        assertEquals(List.of("12005 " + activity.getString(R.string.txy_ocr_local_ver_fail_error)), recorder.calls);
        assertTrue(activity.isFinishing());
        // The SDK also sends an event naming the error callback to the server; it arrives
        // asynchronously, so the test waits for it.
        waitFor(() -> server.getEvents().stream().anyMatch(event -> event.contains("ErrorCallBack")));
    }

    /** Behind the licence check: the image the OCR SDK hands back is recognised, confirmed, edited. */
    @Test
    public void recognisedCardIsConfirmedAndEditedThenTheFaceCheckFailsToTheResultScreen() throws Exception {
        StateShowActivity activity = startCardIdentification(SYNC_TOKEN);
        click(activity.findViewById(R.id.ekyc_start_card_identify));
        // Feeds a test image straight to the OCR SDK's success listener, skipping the camera and
        // its licence check.
        OnlyOcrImp.SingletonHolder.instance.kitResultListener.onProcessSucceed(IMAGE);
        waitFor(() -> page(activity) instanceof InfoConfirmFragment);

        ViewGroup rows = activity.findViewById(R.id.ll_ocr_info_root_view);
        // The confirm page builds one row per recognised field; the server's sample card gives
        // four rows, with the name first and the sex second.
        assertEquals(4, rows.getChildCount());
        EditText name = rows.getChildAt(0).findViewById(R.id.item_ocr_info_des);
        assertEquals("CHAN TAI MAN", name.getText().toString());
        name.setText("CHAN SIU MING");
        TextView sex = rows.getChildAt(1).findViewById(R.id.item_ocr_info_des);
        // Sex is chosen in a dialog rather than typed: choosing female and pressing OK writes the
        // localised label back into the row.
        click(sex);
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        click(sexDialog.findViewById(R.id.ekyc_female_select_layout));
        click(sexDialog.findViewById(R.id.ekyc_sex_select_ok_txt));
        assertEquals(activity.getString(R.string.ekyc_card_sex_female), sex.getText().toString());

        // Next stores the edited fields in ocrResultJson, so the flow goes on with the edited name
        // and the card image.
        click(activity.findViewById(R.id.ekyc_confirm_next_btn));
        assertTrue(page(activity) instanceof FaceCheckFragment);
        JSONObject confirmed = EkycStateManager.getInstance().ocrResultJson;
        assertEquals("CHAN SIU MING", confirmed.getString("Name"));
        assertEquals(IMAGE, confirmed.getString("IdCardImage"));

        // the face SDK's licence check refuses: the failure screen offers retry and quit
        click(activity.findViewById(R.id.ekyc_face_confirm_next_btn));
        assertTrue(page(activity) instanceof ShowCheckResultFragment);
        assertEquals(activity.getString(R.string.ekyc_result_fail_txt), text(activity, R.id.ekyc_show_result_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ekyc_result_previous_step_btn).getVisibility());
        // Previous step on the failure screen finishes this activity and starts a new
        // StateShowActivity at card identification without reporting anything to the host, which
        // is why the recorder is empty.
        click(activity.findViewById(R.id.ekyc_result_previous_step_btn));
        assertTrue(activity.isFinishing());
        StateShowActivity retry = startedActivity(StateShowActivity.class);
        assertTrue(page(retry) instanceof CardIdentifyFragment);
        assertEquals(List.of(), recorder.calls);
    }

    @Test
    public void asyncRecognitionPollsUntilTheCardIsReady() throws Exception {
        // For this token the check config turns on asynchronous recognition, and the page changes
        // only once the card is ready; the result then sits under CardInfo rather than at the top
        // level.
        StateShowActivity activity = startCardIdentification(ASYNC_TOKEN);
        click(activity.findViewById(R.id.ekyc_start_card_identify));
        OnlyOcrImp.SingletonHolder.instance.kitResultListener.onProcessSucceed(IMAGE);
        assertTrue(OnlyOcrImp.SingletonHolder.instance.checkConfig.isUseAsync());
        waitFor(() -> page(activity) instanceof InfoConfirmFragment);
        assertEquals("CHAN TAI MAN", EkycStateManager.getInstance().ocrResultJson
                .getJSONObject("CardInfo").getString("Name"));
    }

    /** A two-sided card: the OCR SDK's double-side scan, then front and back in one polled request. */
    @Test
    public void twoSidedCardSendsBothSidesAndMovesToInfoConfirm() throws Exception {
        StateShowActivity activity = startCardIdentification(TWO_SIDED_TOKEN);
        click(activity.findViewById(R.id.ekyc_start_card_identify));
        // Taken right after the click: the listener the SDK registered for this double-side scan,
        // which the test calls itself later.
        ISDKDoubleSideListener twoSides = SdkCommonCache.Holder.INSTANCE.doubleSideListener;
        assertTrue(runOcrScreenToItsLicenceCheck().isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ErrorInfoDialog && dialog.isShowing());
        // The refusal dialog is closed by hand, since the two sides are then fed directly to the
        // listener under the keys it reads for the front and back images.
        dialog.dismiss();

        // Both sides go in one request, and the flow reaches info confirmation only after the
        // polled answer arrives.
        twoSides.onProcessSucceed(Map.of("onSuccessFirstImage", IMAGE, "onSuccessSecondImage", IMAGE));
        waitFor(() -> page(activity) instanceof InfoConfirmFragment);
        assertEquals("CHAN TAI MAN", EkycStateManager.getInstance().ocrResultJson
                .getJSONObject("CardInfo").getString("Name"));
    }

    /**
     * Starts a check only so the SDK holds the host's config and callback, drops the intent it
     * started, then forces the state manager's stage, compare result and OCR result and opens a
     * new StateShowActivity on them. The OCR result's TryTimes of 2 and single listed field give
     * the confirm page something to show when a test steps back to it.
     */
    StateShowActivity openStage(FlowStage stage, CompareResult result) throws Exception {
        EkycHySdk.startEkycCheck(SYNC_TOKEN, config, recorder);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EkycStateManager.getInstance().currentState = stage;
        EkycStateManager.getInstance().compareResult = result;
        EkycStateManager.getInstance().ocrResultJson = new JSONObject(
                "{\"TryTimes\": 2, \"OcrList\": [\"Name\"], \"Name\": \"CHAN TAI MAN\"}");
        return Robolectric.buildActivity(StateShowActivity.class).setup().get();
    }

    /**
     * Builds a compare result in which the data's resultCode and tryTimes drive the result screen;
     * these tests pass a code of 0 throughout.
     */
    static CompareResult compareResult(int code, String resultCode, int tryTimes) {
        CompareResult result = new CompareResult();
        result.setCode(code);
        result.setMessage("compare message");
        result.setData(new CompareResult.DataClass());
        result.getData().setResultCode(resultCode);
        result.getData().setTryTimes(tryTimes);
        return result;
    }

    @Test
    public void resultScreenReportsSuccessOrTheFailureByTheTriesLeft() throws Exception {
        // Result code "0" is a success: the end button reports success with the token and closes
        // the screen.
        StateShowActivity activity = openStage(FlowStage.CHECK_RESULT, compareResult(0, "0", 2));
        click(activity.findViewById(R.id.ekyc_end_result_page_btn));
        assertEquals(List.of("success " + SYNC_TOKEN), recorder.calls);
        assertTrue(activity.isFinishing());

        recorder.calls.clear();
        // A failure with tries left shows the reason text filled with the code 1001, the text for
        // that code and the tries count 2, and confirm reports it with code 12008.
        activity = openStage(FlowStage.CHECK_RESULT, compareResult(0, "1001", 2));
        String reason = activity.getString(R.string.ekyc_face_check_error_code_1001_1004);
        assertEquals(String.format(activity.getString(R.string.ekyc_result_error_reason), "1001", reason, 2),
                text(activity, R.id.ekyc_error_msg_tv));
        click(activity.findViewById(R.id.ekyc_result_confirm_next_btn));
        assertEquals("12008", recorder.calls.get(0).split(" ")[0]);

        recorder.calls.clear();
        // With no tries left, the end button reads quit and previous step is hidden; the report
        // uses the no-retry reason built from the text resource named for 2006, followed by the
        // compare message.
        activity = openStage(FlowStage.CHECK_RESULT, compareResult(0, "2016", 0));
        Button quit = activity.findViewById(R.id.ekyc_end_result_page_btn);
        assertEquals(activity.getString(R.string.ekyc_result_quit), quit.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ekyc_result_previous_step_btn).getVisibility());
        click(quit);
        assertEquals(List.of("12008 " + String.format(activity.getString(R.string.ekyc_result_error_reason_without_retry),
                "2016", activity.getString(R.string.ekyc_face_check_error_code_2006) + ", compare message")),
                recorder.calls);
    }

    @Test
    public void backGoesOneStepBackAndLeavesTheFirstWithACancel() throws Exception {
        // Each back press from the result screen goes one step back, and idle() lets the fragment
        // change run: first face check, then info confirmation.
        StateShowActivity activity = openStage(FlowStage.CHECK_RESULT, compareResult(0, "1001", 2));
        activity.onBackPressed();
        EkycTestSupport.idle();
        assertTrue(page(activity) instanceof FaceCheckFragment);
        activity.onBackPressed();
        EkycTestSupport.idle();
        assertTrue(page(activity) instanceof InfoConfirmFragment);
        // The previous-step button on info confirmation leads to card identification, the first
        // step, where back cancels with 12000 and finishes the screen.
        click(activity.findViewById(R.id.ekyc_previous_step_btn));
        assertTrue(page(activity) instanceof CardIdentifyFragment);
        activity.onBackPressed();
        assertEquals(List.of("12000 " + activity.getString(R.string.ekyc_user_cancel_error)), recorder.calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compareRequestOfTheWaitingScreenOpensTheResult() throws Exception {
        // Before it starts, the waiting screen is given three bytes of image data and a confirmed
        // OCR result in the state manager.
        EkycHySdk.startEkycCheck(SYNC_TOKEN, config, recorder);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EkycStateManager stateManager = EkycStateManager.getInstance();
        stateManager.imageData = new byte[] {1, 2, 3};
        stateManager.ocrResultJson = new JSONObject("{\"Name\": \"CHAN TAI MAN\"}");
        WaitingResultActivity waiting = Robolectric.buildActivity(WaitingResultActivity.class).setup().get();
        ImageView loading = waiting.findViewById(R.id.ekyc_txy_camera_prepare_img);
        // The loading image is an animation of 26 frames.
        assertEquals(26, ((AnimationDrawable) loading.getDrawable()).getNumberOfFrames());
        // When the compare answer arrives, the screen sets the stage to CHECK_RESULT, stores the
        // result with code "0", finishes itself and opens StateShowActivity, which shows the
        // success text.
        waitFor(waiting::isFinishing);
        assertEquals(FlowStage.CHECK_RESULT, stateManager.currentState);
        assertEquals("0", stateManager.compareResult.getData().getResultCode());
        StateShowActivity result = startedActivity(StateShowActivity.class);
        assertEquals(result.getString(R.string.ekyc_result_success_txt), text(result, R.id.ekyc_show_result_tv));
    }

    /** The OCR-only entry, and how the server's OCR answers map to the SDK's codes. */
    @Test
    public void ocrOnlyEntryReportsRefusalRecognitionAndTokenErrorsAndTheCard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new CopyOnWriteArrayList<>();
        OcrCheckConfig ocrConfig = new OcrCheckConfig();
        ocrConfig.setToken(SYNC_TOKEN);
        ocrConfig.setOcrType(OcrRegionType.HK);
        OcrResultCallback callback = new OcrResultCallback() {
            public void onFail(int errorCode, String errorMessage) {
                results.add(errorCode + " " + errorMessage);
            }

            public void onSuccess(OcrResultData data) {
                results.add("card " + data.getOcrResultJson().optJSONObject("CardInfo").optString("Name"));
            }
        };
        // Resets the shared common cache that the full check fills, so this entry runs without it.
        EkycHySdkImp.getInstance().getCommonCache().reset();
        EkycOcrSdkImp.startOcr(host, ocrConfig, callback);
        OnlyOcrImp ocr = OnlyOcrImp.SingletonHolder.instance;
        // startOcr stores the given config and callback on the OnlyOcrImp singleton, and the later
        // steps call that singleton's listeners directly.
        assertTrue(ocr.checkConfig == ocrConfig && ocr.resultCallback == callback);
        // First round: the licence refusal, once confirmed, reports 12005 with its text.
        runOcrScreenToItsLicenceCheck();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ekyc_error_dialog_confirm_tv));
        assertEquals(List.of("12005 " + host.getString(R.string.txy_ocr_local_ver_fail_error)), results);

        // an empty image: recognition error, shown with the server's code and no retry
        ocr.kitResultListener.onProcessSucceed("");
        // The dialog's text ends with the server's code -1101 in brackets, and its confirm button
        // reads exit.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.ekyc_ocr_network_identify_error) + "(-1101)",
                ((TextView) dialog.findViewById(R.id.ekyc_error_reason_show_txt)).getText().toString());
        assertEquals(host.getString(R.string.ekyc_dialog_exit),
                ((TextView) dialog.findViewById(R.id.ekyc_error_dialog_confirm_tv)).getText().toString());
        dialog.dismiss();

        // The token is changed on the same config object, so the next request sends this token,
        // which yields a token error reported as 12004.
        ocrConfig.setToken("ekyctoken01none01host");
        ocr.kitResultListener.onProcessSucceed(IMAGE);
        waitFor(() -> results.size() == 2);
        assertEquals("12004 " + host.getString(R.string.ekyc_token_error), results.get(1));

        // Back on the sync token, the same image is recognised and success reports the name from
        // CardInfo.
        ocrConfig.setToken(SYNC_TOKEN);
        ocr.kitResultListener.onProcessSucceed(IMAGE);
        waitFor(() -> results.size() == 3);
        assertEquals("card CHAN TAI MAN", results.get(2));

        // a result without ResultCode is no card: the network error dialog, no success
        ocr.requestCallback.onResult(new JSONObject("{\"TryTimes\": 2}"), 0, "", IMAGE);
        // Calling requestCallback directly skips the server; the count stays at three and only the
        // network error text is shown.
        EkycTestSupport.idle();
        assertEquals(3, results.size());
        assertEquals(host.getString(R.string.ekyc_ocr_network_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ekyc_error_reason_show_txt)).getText().toString());
    }

    /** The request's answer may come on the network thread: the waiting and progress dialogs still close. */
    @Test
    public void answerOnTheNetworkThreadClosesTheWaitingAndProgressDialogs() throws Exception {
        // The dialogs need a host activity, which the SDK holds through weak references; both
        // references are pointed at it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OnlyOcrImp ocr = OnlyOcrImp.SingletonHolder.instance;
        ocr.activityRef = ocr.contextRef = new WeakReference<>(host);
        ocr.showWaitingDialog();
        ocr.showProgressDialogAsync(3);
        Dialog waiting = ocr.waitingDialog;
        Dialog progress = ocr.progressDialog;
        // onError runs on a separate thread that is joined before the check, and idle() then runs
        // any main-thread work it queued before the dialogs are checked.
        Thread network = new Thread(() -> ocr.requestCallback.onError(12001, "network error"));
        network.start();
        network.join();
        EkycTestSupport.idle();
        assertFalse(waiting.isShowing());
        assertFalse(progress.isShowing());
    }

    /** A result without ResultCode or TryTimes is no card; each error's dialog reports its own code. */
    @Test
    public void ownCameraPageShowsEachErrorAndReportsTheOneConfirmed() throws Exception {
        // The callback records failures as code and message and any success as card, so the test
        // can tell them apart.
        List<String> results = new CopyOnWriteArrayList<>();
        OnlyOcrImp.SingletonHolder.instance.resultCallback = new OcrResultCallback() {
            public void onFail(int errorCode, String errorMessage) {
                results.add(errorCode + " " + errorMessage);
            }

            public void onSuccess(OcrResultData data) {
                results.add("card");
            }
        };
        // On the camera page, a result with a ResultCode but no TryTimes counts as no card: the
        // network error dialog shows, nothing is reported and the page stays open, and retry
        // closes the dialog.
        OcrRequestActivity page = Robolectric.buildActivity(OcrRequestActivity.class).setup().get();
        page.resultListener.onResult(new JSONObject("{\"ResultCode\": \"-1101\"}"), 0, "", IMAGE);
        EkycTestSupport.idle();
        assertTrue(results.isEmpty() && !page.isFinishing() && page.errorDialog.isShowing());
        assertEquals(page.getString(R.string.ekyc_ocr_network_error), page.errorDialog.errorInfoText.getText().toString());
        click(page.errorDialog.findViewById(R.id.ekyc_error_dialog_retry_tv));

        // With TryTimes present, the same -1101 is a recognition error, and confirming it reports
        // 12002 with the text and the code in brackets.
        page.resultListener.onResult(new JSONObject("{\"ResultCode\": \"-1101\", \"TryTimes\": 2}"), 0, "", IMAGE);
        EkycTestSupport.idle();
        click(page.errorDialog.findViewById(R.id.ekyc_error_dialog_confirm_tv));
        assertEquals(List.of("12002 " + page.getString(R.string.ekyc_ocr_network_identify_error) + "(-1101)"), results);
    }

    /** A dialog that went with its destroyed screen keeps no later error dialog off the screen. */
    @Test
    public void errorDialogShowsAfterAnEarlierOneWentWithItsScreen() {
        // The first dialog is opened and left open on an activity that is then destroyed.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ErrorInfoDialog lost = new ErrorInfoDialog(first.get(), null);
        lost.openDialog("first", 1, false);
        EkycTestSupport.idle();
        // as the system does for a screen destroyed with a dialog shown: the window goes, dismiss never runs
        first.get().getWindowManager().removeViewImmediate(lost.getWindow().getDecorView());
        first.destroy();
        // A dialog on a new activity must still show despite the earlier one that never closed.
        ErrorInfoDialog next = new ErrorInfoDialog(Robolectric.buildActivity(Activity.class).setup().get(), null);
        next.openDialog("second", 1, false);
        assertTrue(next.isShowing());
    }

    /** After a restart, a later new intent still brings the screen to the stage it asks for. */
    @Test
    public void newIntentAfterARestartOpensTheNewStage() throws Exception {
        // The liveness token opens the screen at the face step.
        EkycHySdk.startEkycCheck(LIVENESS_TOKEN, config, recorder);
        ActivityController<StateShowActivity> screen = Robolectric.buildActivity(StateShowActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Running pause, stop, restart and resume takes the screen through onRestart before the
        // new intent arrives.
        screen.pause().stop().restart().resume();
        EkycStateManager.getInstance().currentState = FlowStage.CHECK_RESULT;
        EkycStateManager.getInstance().compareResult = compareResult(0, "1001", 2);
        // The stage and compare result were set first, so the blank intent has to make the screen
        // read them and show the result fragment.
        screen.newIntent(new Intent());
        EkycTestSupport.idle();
        assertTrue(page(screen.get()) instanceof ShowCheckResultFragment);
    }

    @Test
    public void ownCameraPageSendsTheCardAndClosesOrPicksFromTheAlbum() throws Exception {
        // The success callback decodes the base64 JPEG in IdCardImage and records its size, which
        // shows the crop's 40x25 image reached the result.
        List<String> results = new CopyOnWriteArrayList<>();
        OcrCheckConfig ocrConfig = new OcrCheckConfig();
        ocrConfig.setToken(SYNC_TOKEN);
        ocrConfig.setOcrType(OcrRegionType.HK);
        // as a host that ran a check before starting the page itself
        EkycHySdkImp.getInstance().getCommonCache().setEkycToken(SYNC_TOKEN);
        OnlyOcrImp.SingletonHolder.instance.checkConfig = ocrConfig;
        OnlyOcrImp.SingletonHolder.instance.resultCallback = new OcrResultCallback() {
            public void onFail(int errorCode, String errorMessage) {
                results.add(String.valueOf(errorCode));
            }

            public void onSuccess(OcrResultData data) {
                byte[] jpeg = Base64.decode(data.getOcrResultJson().optString("IdCardImage"), Base64.DEFAULT);
                Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                results.add("card " + sent.getWidth() + "x" + sent.getHeight());
            }
        };
        OcrRequestActivity shutterPage = Robolectric.buildActivity(OcrRequestActivity.class).setup().get();
        // shutter: the next preview frame is cropped to the frame view and sent
        EkycTestSupport.addBackCamera();
        // addBackCamera registers a camera before surfaceCreated, so the page can open it and take
        // its preview size.
        shutterPage.surfaceCreated(shutterPage.surfaceView.getHolder());
        Camera.Size size = shutterPage.cameraHolder.getCameraSize();
        // flash on and off
        click(shutterPage.findViewById(R.id.ekcy_light_image_button));
        assertTrue(shutterPage.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, shutterPage.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
        click(shutterPage.findViewById(R.id.ekcy_light_image_button));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, shutterPage.cameraHolder.getCurrentCamera().getParameters().getFlashMode());
        assertFalse(shutterPage.flashOn);
        // The shutter shows the waiting dialog; the picture is taken from the next preview frame.
        click(shutterPage.findViewById(R.id.ekyc_take_picture_button));
        assertTrue(shutterPage.waitingDialog.isShowing());
        // A zero-filled buffer of width times height times 3/2 bytes, the size of one NV21 preview
        // frame; for example, a 640x480 preview gives 460800 bytes.
        shadowOf(shutterPage.cameraHolder.getCurrentCamera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Robolectric's YuvImage writes no JPEG, so the frame reaches the server as an empty image:
        // the recognition error of the OCR-only entry test
        waitFor(() -> shutterPage.errorDialog != null && shutterPage.errorDialog.isShowing());
        // The error dialog took the place of the waiting dialog, and nothing was reported to the
        // host.
        assertTrue(!shutterPage.waitingDialog.isShowing() && results.isEmpty());

        OcrRequestActivity page = Robolectric.buildActivity(OcrRequestActivity.class).setup().get();
        // The album button asks for a document pick, and the test answers with a content URI, as a
        // picker would.
        click(page.findViewById(R.id.ekyc_album_image_button));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // the crop app gets the picked image and writes a 40x25 crop where the page asks
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // The crop target is the EXTRA_OUTPUT URI the page put in the crop intent; writing a JPEG
        // there and returning OK lets the page read it and send it.
        try (OutputStream out = page.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Success finishes the page, so the test waits on that before checking the recorded card
        // size.
        waitFor(page::isFinishing);
        assertEquals(List.of("card 40x25"), results);

        // On a fresh page, cancel reports 12000 and closes without sending anything.
        page = Robolectric.buildActivity(OcrRequestActivity.class).setup().get();
        click(page.findViewById(R.id.ekyc_user_cancel_iv));
        assertEquals(List.of("card 40x25", "12000"), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void languageSettingChangesTheTexts() throws Exception {
        // The language style is read when a check starts, so each start uses the style set just
        // before it, as the first stage label shows.
        config.setLanguageStyle(LanguageStyle.SIMPLIFIED_CHINESE);
        EkycHySdk.startEkycCheck(SYNC_TOKEN, config, recorder);
        StateShowActivity activity = startedActivity(StateShowActivity.class);
        assertEquals("证件识别", activity.stateGroupView.stateViews.get(FlowStage.CARD_IDENTIFY).stateText.getText().toString());
        config.setLanguageStyle(LanguageStyle.ENGLISH);
        EkycHySdk.startEkycCheck(SYNC_TOKEN, config, recorder);
        activity = startedActivity(StateShowActivity.class);
        assertEquals("Scan ID", activity.stateGroupView.stateViews.get(FlowStage.CARD_IDENTIFY).stateText.getText().toString());
    }
}
