package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OcrSDKKitTest {

    private final List<String> failures = new ArrayList<>();

    private final ISDKKitImageResultListener listener = new ISDKKitImageResultListener() {
        @Override
        public void onProcessSucceed(String base64Image) {
        }

        @Override
        public void onProcessFailed(String errorCode, String message) {
            failures.add(errorCode);
        }
    };

    @After
    public void release() {
        OcrSDKKit.getInstance().release();
    }

    @Test
    public void startOpensThePortraitOrTheLandscapeScanScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OcrSDKKit kit = OcrSDKKit.getInstance();
        kit.initWithConfig(host, OcrSDKConfig.newBuilder().build());

        kit.startProcessOcrBaseImage(host, OcrType.BankCardOCR, null, listener);
        Intent portrait = shadowOf(host).getNextStartedActivity();
        assertEquals(OcrDetectActivity.class.getName(), portrait.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OcrDetectActivity.class, portrait).setup().get();
        assertTrue(screen.findViewById(R.id.ocr_mask_view) instanceof CameraMaskView);
        assertTrue(screen.findViewById(R.id.ocr_tips_tv) instanceof OcrDetectTipsView);
        assertTrue(screen.findViewById(R.id.camera_surface_view).isShown());

        CustomConfigUi landscape = new CustomConfigUi();
        landscape.landscape = true;
        kit.startProcessOcrBaseImage(host, OcrType.BankCardOCR, landscape, listener);
        Intent land = shadowOf(host).getNextStartedActivity();
        assertEquals(OcrLandDetectActivity.class.getName(), land.getComponent().getClassName());
        Activity landScreen = Robolectric.buildActivity(OcrLandDetectActivity.class, land).setup().get();
        assertTrue(landScreen.findViewById(R.id.ocr_hor_mask_view) instanceof CameraMaskView);
        assertTrue(landScreen.findViewById(R.id.camera_surface_land_view).isShown());
        assertTrue(failures.isEmpty());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theConfiguredLanguageAppliesToTheSdkTextsOnly() {
        ScanHarness harness = new ScanHarness();
        harness.config.languageStyle = LanguageStyle.TRADITIONAL_CHINESE;
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        TextView title = screen.findViewById(R.id.txy_action_title_tv);
        assertTrue(title.isShown());
        assertEquals("銀行卡", title.getText().toString());
        assertEquals("zh-CN", harness.host.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        harness.finish();
    }
}
