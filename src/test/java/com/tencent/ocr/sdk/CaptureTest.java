/*
 * Covers single-side capture from start to delivery: calls made before init, a refused licence, a
 * best frame from fed preview frames, and the optional gzip of the delivered image. It also covers
 * framework events that change the tip, outline and focus, and auto-mode timeouts. Events are
 * injected as plain maps through sendFSMEvent, and the main looper is then idled so the screen
 * reacts before the assertions.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.c;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Rule
    public final ScanHarness harness = new ScanHarness();

    @Test
    public void startingBeforeInitReportsCallInitFirstAndOpensNoScreen() {
        // Of the three calls only the first reports through the single-side list, since the second
        // has no listener. The double-side call reports the same code under onFailErrorCode, and
        // no screen is started.
        OcrSDKKit.getInstance().startProcessOcrBaseImage(harness.host, OcrType.BankCardOCR, null, harness);
        OcrSDKKit.getInstance().startProcessOcrBaseImage(harness.host, OcrType.BankCardOCR, null, null);
        OcrSDKKit.getInstance().startDoubleSideOcr(harness.host, new com.tencent.ocr.sdk.common.DoubleSideConfig(),
                null, harness);
        harness.assertFailedWith("OcrSdk.CallInitFirst");
        assertEquals("OcrSdk.CallInitFirst", harness.doubleFailures.get(0).get("onFailErrorCode"));
        assertNull(shadowOf(harness.host).getNextStartedActivity());
    }

    @Test
    public void theLicenceIsRefusedWhenThePreviewStarts() {
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        // startCamera(false) leaves sdkInitialized unset, so opening the preview ends in
        // OcrSdk.AuthLicenseError and the screen finishes.
        harness.startCamera(false);
        harness.assertFailedWith("OcrSdk.AuthLicenseError");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBestFrameIsDeliveredAsBase64Jpeg() throws Exception {
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        harness.startCamera(true);
        // A 20 second auto timeout keeps the timeout out of the way while frames are fed; after
        // delivery the camera holder no longer has a camera.
        harness.startFramework(2, 20000);
        harness.feedUntil(() -> !harness.images.isEmpty());
        assertTrue(harness.failures.isEmpty());
        assertTrue(Base64.decode(harness.images.get(0), Base64.NO_WRAP).length > 0);
        assertTrue(screen.isFinishing());
        assertNull(harness.fragment().cameraHolder.getCurrentCamera());
    }

    @Test
    public void theImageIsGzippedOnlyWhenConfiguredAndAnEmptyImageOnlyFails() throws Exception {
        harness.startSingle(OcrType.BankCardOCR, null);
        BaseFragment fragment = harness.fragment();
        // processImageBase64 is called directly, with no camera or framework; with openGzip off
        // the string is delivered unchanged.
        fragment.processImageBase64("aW1hZ2U=");
        assertEquals("aW1hZ2U=", harness.images.get(0));

        harness.config.openGzip = true;
        // Before each further call the harness is put back as imageResultListener on the shared
        // cache, without restarting the screen.
        com.tencent.ocr.sdk.common.SdkCommonCache.Holder.INSTANCE.imageResultListener = harness;
        fragment.processImageBase64("aW1hZ2U=");
        // With openGzip on, the delivered string is Base64 of the gzipped input text; reading
        // until read returns -1 and comparing recovers the input.
        byte[] gzipped = Base64.decode(harness.images.get(1), Base64.NO_WRAP);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                plain.write(buffer, 0, n);
            }
        }
        assertEquals("aW1hZ2U=", new String(plain.toByteArray(), StandardCharsets.UTF_8));

        harness.config.openGzip = false;
        com.tencent.ocr.sdk.common.SdkCommonCache.Holder.INSTANCE.imageResultListener = harness;
        // An empty input only fails: the code is OcrSdk.InnerOcrError and the image count stays at
        // the two earlier deliveries.
        fragment.processImageBase64("");
        harness.assertFailedWith("OcrSdk.InnerOcrError");
        assertEquals(2, harness.images.size());
    }

    @Test
    public void frameworkEventsReachTheScreen() throws Exception {
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        harness.startCamera(true);
        harness.startFramework(2, 20000);
        BaseFragment fragment = harness.fragment();

        send("ui_tips", "ocr_no_card");
        assertEquals("No card found: bank card", new ScanHarness.MaskDrawing(fragment.maskView).tip);
        send("ui_action", "not_pass");
        assertEquals(0xFFFF4D4F, new ScanHarness.MaskDrawing(fragment.maskView).outline);
        send("ui_action", "need_focus");
        assertTrue(shadowOf(harness.camera()).hasRequestedAutoFocus());
        assertTrue(fragment.focusing);

        // A failed process_action ends the capture; the caller sees OcrSdk.InnerOcrError rather
        // than the framework's error_code of 7, and the screen finishes.
        HashMap<String, Object> failure = new HashMap<>();
        failure.put("process_action", "failed");
        failure.put("error_code", 7);
        failure.put("message", "{\"errormsg\":\"model error\"}");
        c.b().b.sendFSMEvent(failure);
        ScanHarness.idle();
        harness.assertFailedWith("OcrSdk.InnerOcrError");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimeoutInMode2OffersTheManualShot() throws Exception {
        harness.startSingle(OcrType.BankCardOCR, null);
        harness.startCamera(true);
        // An auto timeout of 1 ms plus a 5 ms sleep means the timeout has passed before the first
        // frame. Feeding stops once a dialog is showing, and the dialog is kept in a one-element
        // array because the lambda cannot assign a local.
        harness.startFramework(2, 1);
        Thread.sleep(5);
        Dialog[] shown = new Dialog[1];
        harness.feedUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        BaseFragment fragment = harness.fragment();
        assertTrue(fragment.autoError);

        // The dialog's left button switches to manual mode: the shutter shows, the tip changes,
        // the dialog closes and nothing fails.
        shown[0].findViewById(R.id.txy_remind_left).performClick();
        ScanHarness.idle();
        assertTrue(fragment.manualMode);
        assertEquals(View.VISIBLE, fragment.takePhotoButton.getVisibility());
        assertEquals("Press the shutter to take the photo", new ScanHarness.MaskDrawing(fragment.maskView).tip);
        assertFalse(shown[0].isShowing());
        assertTrue(harness.failures.isEmpty());
    }

    @Test
    public void aTimeoutInMode1Fails() throws Exception {
        // The same expired timeout in mode 1 fails with OcrSdk.AutoModeTimeOut instead of offering
        // the manual shot.
        harness.config.modeType = com.tencent.ocr.sdk.common.OcrModeType.OCR_DETECT_AUTO;
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        harness.startCamera(true);
        harness.startFramework(1, 1);
        Thread.sleep(5);
        harness.feedUntil(() -> !harness.failures.isEmpty());
        harness.assertFailedWith("OcrSdk.AutoModeTimeOut");
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a one-entry event map and idles the main looper so the screen has handled it before
     * the caller asserts.
     */
    private static void send(String key, String value) {
        HashMap<String, Object> event = new HashMap<>();
        event.put(key, value);
        c.b().b.sendFSMEvent(event);
        ScanHarness.idle();
    }
}
