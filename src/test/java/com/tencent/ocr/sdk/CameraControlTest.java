/*
 * Checks the camera controls on the scan screen. In manual detect mode a tap asks the camera to
 * autofocus, and the shutter delivers one image once a preview frame has come in. The flash button
 * switches the torch on and off, together with its icon and the fragment's flashOn flag.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {

    @Rule
    public final ScanHarness harness = new ScanHarness();

    @Test
    public void theShutterTakesTheManualShotAndATapFocuses() {
        harness.config.modeType = OcrModeType.OCR_DETECT_MANUAL;
        harness.startSingle(OcrType.IDCardOCR_FRONT, null);
        harness.startCamera(true);
        BaseFragment fragment = harness.fragment();
        assertTrue(fragment.manualMode);
        assertEquals(View.VISIBLE, fragment.takePhotoButton.getVisibility());

        // An ACTION_UP at 100,100 dispatched to the activity is enough to request autofocus.
        long now = SystemClock.uptimeMillis();
        harness.controller.get().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(shadowOf(harness.camera()).hasRequestedAutoFocus());

        // feedFrame supplies a preview frame after the shutter press; only then is one image
        // expected and the screen finishing.
        fragment.takePhotoButton.performClick();
        harness.feedFrame();
        ScanHarness.idle();
        assertEquals(1, harness.images.size());
        assertTrue(harness.failures.isEmpty());
        assertTrue(harness.controller.get().isFinishing());
    }

    @Test
    public void theFlashButtonTurnsTheTorchOnAndOff() {
        harness.startSingle(OcrType.BankCardOCR, null);
        harness.startCamera(true);
        Camera camera = harness.camera();
        // The supported flash modes are declared as OFF and TORCH before the first press, so the
        // torch is among the modes the camera reports.
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        View flash = harness.controller.get().findViewById(R.id.light_image_button);

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        assertTrue(harness.fragment().flashOn);

        // A second press sets the mode back to OFF and shows the light_off drawable.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        assertFalse(harness.fragment().flashOn);
    }
}
