/*
 * Acts as the SDK's caller for every test. startSingle or startDouble initialise the shared
 * OcrSDKKit with config and start a capture from a plain host activity, and open() builds
 * whichever screen that start launched. Tests then call startCamera, startFramework and feedFrame
 * or feedUntil, while idle and waitFor run the main looper. The SDK reports back through the four
 * listener methods, which only append to lists the tests read. The SDK singleton and
 * ShadowCamera's camera list are static, so the constructor resets both.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.fragment.BaseFragment;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework;
import com.tencent.youtu.sdkkitframework.ocrframework.framework.h;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the scan screen as the SDK's caller and the camera would. The licence stand-in always
 * refuses, so tests that go past it mark the framework as set up and start it themselves. As a test
 * rule it closes the screen and releases the SDK after each test.
 */
class ScanHarness extends ExternalResource implements ISDKKitImageResultListener, ISDKDoubleSideListener {

    /**
     * Each list grows by one entry per callback, in arrival order; nothing here clears them, so a
     * test that starts a second screen clears failures itself.
     */
    final List<String> images = new ArrayList<>();
    final List<String> failures = new ArrayList<>();
    final List<Map<String, String>> doubleResults = new ArrayList<>();
    final List<Map<String, String>> doubleFailures = new ArrayList<>();
    final Activity host;
    /**
     * One config object is passed to every initWithConfig call, so fields a test sets on it, such
     * as modeType or useSystemClip, reach the SDK; it names licence.lic as the licence file.
     */
    final OcrSDKConfig config = OcrSDKConfig.newBuilder().setLicenseFile("licence.lic").build();
    /**
     * Null until open() runs; each open() replaces it with the newest screen, and finish() acts
     * only on that one.
     */
    ActivityController<? extends OcrDetectActivity> controller;

    ScanHarness() {
        // One back camera with orientation 90; the static camera list is cleared first so that
        // entries from earlier tests do not add up.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        OcrSDKKit.getInstance().release();
    }

    /** Initialises the SDK and starts a single-side capture; returns the started screen. */
    OcrDetectActivity startSingle(OcrType type, CustomConfigUi ui) {
        OcrSDKKit.getInstance().initWithConfig(host, config);
        OcrSDKKit.getInstance().startProcessOcrBaseImage(host, type, ui, this);
        return open();
    }

    OcrDetectActivity startDouble(OcrType first, OcrType second) {
        OcrSDKKit.getInstance().initWithConfig(host, config);
        DoubleSideConfig sides = new DoubleSideConfig();
        sides.setFirstType(first);
        sides.setSecondType(second);
        OcrSDKKit.getInstance().startDoubleSideOcr(host, sides, null, this);
        return open();
    }

    @SuppressWarnings("unchecked")
    OcrDetectActivity open() {
        // Takes the intent that the start call launched from the host; if nothing was started,
        // getComponent throws a NullPointerException. The class named there is built with that
        // intent and taken through setup.
        Intent intent = shadowOf(host).getNextStartedActivity();
        try {
            Class<? extends OcrDetectActivity> type =
                    (Class<? extends OcrDetectActivity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return controller.get();
    }

    BaseFragment fragment() {
        return (BaseFragment) controller.get().getScanFragment();
    }

    /** The surface appears with the camera permission held: the camera opens and previews. */
    void startCamera(boolean pastLicence) {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is granted first. pastLicence becomes sdkInitialized, which decides whether
        // opening the preview gets past the licence, and the surface is announced directly as 480
        // by 640.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        fragment().sdkInitialized = pastLicence;
        fragment().surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        idle();
    }

    /** Starts the framework as the screen does once the licence is accepted. */
    void startFramework(int modeType, long autoTimeoutMs) throws Exception {
        BaseFragment fragment = fragment();
        // mode_type and auto_timeout_ms are put after configureOcrType, so they replace any values
        // it set; fragment.modeType is kept equal to the same mode.
        JSONObject frameworkConfig = h.a(OcrFramework.FrameworkType.YT_FW_OCR_TYPE, new JSONObject());
        fragment.configureOcrType(frameworkConfig);
        frameworkConfig.put("mode_type", modeType);
        frameworkConfig.put("auto_timeout_ms", autoTimeoutMs);
        fragment.modeType = modeType;
        fragment.youTuSdkHolder.init(RuntimeEnvironment.getApplication(), fragment.cameraHolder,
                frameworkConfig, 1, false);
        idle();
    }

    Camera camera() {
        return fragment().cameraHolder.getCurrentCamera();
    }

    /** One preview frame, mid grey. */
    void feedFrame() {
        Camera.Size size = fragment().cameraHolder.getCameraSize();
        // Sized for NV21 at the camera's preview size, width times height times 3/2, so a 640 by
        // 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    /** Feeds preview frames until the condition holds, for at most ten seconds. */
    void feedUntil(BooleanSupplier condition) {
        // The condition is checked before each frame, and frames are fed only while a camera is
        // open, so after the screen releases its camera the loop just keeps idling.
        waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (camera() != null) {
                feedFrame();
            }
            return false;
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time: each round idles, checks, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** What the scan frame shows once the camera is open: the tip above it and its outline colour. */
    static final class MaskDrawing extends Canvas {
        String tip;
        int outline;

        MaskDrawing(CameraMaskView mask) {
            // Draws the mask once onto a 100 by 100 bitmap. Only these two overloads are
            // intercepted, so text or rectangles drawn through other overloads are not recorded.
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            mask.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            if (tip == null) {
                tip = text;
            }
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // Keeps the colour of the last stroked rectangle; filled rectangles are ignored.
            if (paint.getStyle() == Paint.Style.STROKE) {
                outline = paint.getColor();
            }
        }
    }

    void assertFailedWith(String code) {
        assertEquals(1, failures.size());
        assertEquals(code, failures.get(0));
    }

    @Override
    protected void after() {
        finish();
    }

    void finish() {
        // Screens already destroyed are skipped, and release runs every time, even when no screen
        // was opened.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        OcrSDKKit.getInstance().release();
    }

    /**
     * The onProcessSucceed and onProcessFailed overloads come from the single-side and double-side
     * listener interfaces and differ only by parameter type.
     */
    @Override
    public void onProcessSucceed(String base64Image) {
        images.add(base64Image);
    }

    @Override
    public void onProcessFailed(String errorCode, String message) {
        // Only the code is kept; the message is dropped.
        failures.add(errorCode);
    }

    @Override
    public void onProcessSucceed(Map<String, String> result) {
        doubleResults.add(result);
    }

    @Override
    public void onProcessFailed(Map<String, String> error) {
        doubleFailures.add(error);
    }
}
