package com.tencent.cloud.ekyc.ekycsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.tencent.cloud.ekyc.base.entity.HostEntity;
import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.cloud.ekyc.base.util.ConstUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;
import com.tencent.cloud.ekyc.stubserver.EkycStandInServer;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host app's side in the tests: the stand-in server on a free port (the SDK's host settings
 * pointed at it), a callback that records what the SDK reports, and a main looper that runs while
 * the SDK's requests go on. Tests that talk to the server extend it.
 */
public abstract class EkycTestSupport {
    // index 10 is the mode, 15-16 the host code; all are issued in the server's settings
    public static final String SYNC_TOKEN = "ekyctoken01sync01host";
    public static final String ASYNC_TOKEN = "ekyctoken01asyn01host";
    public static final String TWO_SIDED_TOKEN = "ekyctoken01dubl01host";
    public static final String LIVENESS_TOKEN = "ekyctoken03live01host";
    public static final String IMAGE = "aW1hZ2Ugb2YgYSBjYXJk";

    static EkycStandInServer server;
    final Recorder recorder = new Recorder();
    final EkycHyConfig config = new EkycHyConfig();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getHost then carries the port actually bound.
        server = EkycStandInServer.start(new File(EkycStandInServer.DEFAULT_SETTINGS), 0);
        // Every token's host code "01" resolves to this server; any other code finds no entry.
        ConstUtil.HOST_ENTITIES.put("01", new HostEntity(server.getHost()));
        // Event reports go to the same server.
        ConstUtil.HOST_SETTINGS.setProperty(ConstUtil.EVENT_HOST_KEY, server.getHost());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        // JUnit makes a new test object, and so a new config, for every test, so this is set each
        // time.
        config.setOcrType(OcrRegionType.HK);
        initSdk();
    }

    private static void initSdk() {
        // A static flag, so it lasts from one test to the next and is reset before each init.
        ErrorInfoDialog.isShowing = false;
        EkycHySdk.init(RuntimeEnvironment.getApplication());
    }

    public static class Recorder implements EkycHyCallBack {
        /**
         * The SDK's callbacks add to it while the test thread reads it.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(EkycHyResult result) {
            calls.add("success " + result.getEkycToken());
        }

        @Override
        public void onFail(int errorCode, String message, String ekycToken) {
            // An empty message leaves a trailing space, as in "12006 ".
            calls.add(errorCode + " " + message);
        }
    }

    /**
     * Builds the activity the SDK last started, with the intent it used.
     */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be built only once.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the OCR SDK's scan screen that the SDK started up to its licence check: the camera
     * permission is granted, a back camera is there and the preview surface comes up.
     */
    public static OcrDetectActivity runOcrScreenToItsLicenceCheck() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        OcrDetectActivity screen = startedActivity(OcrDetectActivity.class);
        TextureView preview = screen.findViewById(com.tencent.ocr.sdk.base.R.id.camera_surface_view);
        // The listener is called by hand, since no real preview surface comes up under
        // Robolectric.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        idle();
        return screen;
    }

    public static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (delayed posts too) in step with the clock until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping and advancing the looper clock in equal 50 ms steps keeps delayed
            // main-looper posts falling due while off-thread requests run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
