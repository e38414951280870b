/*
 * Runs a double-side capture from fed preview frames and checks that nothing is delivered after
 * the first side. Both images arrive together in one result map once the prompt is accepted.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DoubleSideTest {

    @Rule
    public final ScanHarness harness = new ScanHarness();

    @Test
    public void bothSidesAreDeliveredTogether() throws Exception {
        harness.startDouble(OcrType.IDCardOCR_INDONESIA, OcrType.COMMON_OCR);
        harness.startCamera(true);
        harness.startFramework(2, 20000);
        Dialog[] prompt = new Dialog[1];
        // After the first side a prompt is showing and the current type has moved to the second
        // type; the screen is still open and there is no result yet.
        harness.feedUntil(() -> (prompt[0] = ShadowDialog.getLatestDialog()) != null && prompt[0].isShowing());
        assertEquals(OcrType.COMMON_OCR, SdkCommonCache.Holder.INSTANCE.getCurrentOcrType());
        assertTrue(harness.doubleResults.isEmpty());
        assertFalse(harness.controller.get().isFinishing());

        prompt[0].findViewById(R.id.txy_remind_left).performClick();
        // Runs up to half a second of delayed main-looper work posted by the click before frames
        // are fed for the second side.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        harness.feedUntil(() -> !harness.doubleResults.isEmpty());
        Map<String, String> result = harness.doubleResults.get(0);
        assertFalse(result.get("onSuccessFirstImage").isEmpty());
        assertFalse(result.get("onSuccessSecondImage").isEmpty());
        assertTrue(harness.doubleFailures.isEmpty());
        assertTrue(harness.controller.get().isFinishing());
    }
}
