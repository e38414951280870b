package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndBackTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private final ScanHarness harness = new ScanHarness();

    @After
    public void tearDown() {
        harness.finish();
    }

    /** The camera permission is not held. */
    private static void denyCamera() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[0];
    }

    @Test
    public void theExplanationIsShownAndANeverAskDenialSendsToTheSettings() {
        CustomConfigUi ui = new CustomConfigUi();
        ui.showCustomPermissionDialog = true;
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, ui);
        denyCamera();
        harness.fragment().surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(100, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        harness.assertFailedWith("OcrSdk.PermissionError_GoSetting");
    }

    @Test
    public void aGrantOpensTheCameraAndAPlainDenialFails() {
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        BaseFragment fragment = harness.fragment();
        fragment.sdkInitialized = true;
        denyCamera();
        BaseFragment.askForPermission(fragment);
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(100, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(fragment.cameraHolder.getCurrentCamera());
        assertTrue(harness.failures.isEmpty());
        harness.finish();

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen = harness.startSingle(OcrType.BankCardOCR, null);
        BaseFragment.askForPermission(harness.fragment());
        screen.onRequestPermissionsResult(100, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        ScanHarness.idle();
        harness.assertFailedWith("OcrSdk.PermissionError");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAndTheTitleBarBackReportTheUsersCancel() {
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        assertTrue(screen.findViewById(R.id.txy_action_left_ib).isShown());
        assertFalse(screen.findViewById(R.id.txy_detect_back).isShown());
        ArrayList<View> shutterWords = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(shutterWords, "Shoot", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.GONE, harness.fragment().takePhotoButton.getVisibility());
        assertTrue(shutterWords.isEmpty());
        screen.onBackPressed();
        harness.assertFailedWith(com.tencent.ocr.sdk.clip.ClipHelper.USER_CANCEL);
        assertTrue(screen.isFinishing());
        harness.finish();

        harness.failures.clear();
        CustomConfigUi ui = new CustomConfigUi();
        ui.showTitleBar = true;
        screen = harness.startSingle(OcrType.BankCardOCR, ui);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txy_detect_back).getVisibility());
        screen.findViewById(R.id.txy_action_left_ib).performClick();
        ScanHarness.idle();
        harness.assertFailedWith(com.tencent.ocr.sdk.clip.ClipHelper.USER_CANCEL);
        assertTrue(screen.isFinishing());
        harness.finish();

        harness.failures.clear();
        ui = new CustomConfigUi();
        ui.landscape = true;
        screen = harness.startSingle(OcrType.BankCardOCR, ui);
        assertFalse(screen.findViewById(R.id.txy_land_back_action_btn).isShown());
        View titleBarBack = screen.findViewById(R.id.txy_action_left_ib);
        assertTrue(titleBarBack.isShown());
        titleBarBack.performClick();
        ScanHarness.idle();
        harness.assertFailedWith(com.tencent.ocr.sdk.clip.ClipHelper.USER_CANCEL);
        assertFalse(harness.controller.get().isDestroyed());
        assertTrue(screen.isFinishing());
    }
}
