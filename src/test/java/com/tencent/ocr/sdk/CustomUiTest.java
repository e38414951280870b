/*
 * Checks that CustomConfigUi settings reach the scan screen and that the card type picks the shape
 * of the scan frame. The first test records what the OcrEventListener receives and reads the mask
 * through MaskDrawing once the camera is open. The second test starts and finishes one screen per
 * type in turn.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomUiTest {

    @Rule
    public final ScanHarness harness = new ScanHarness();

    @Test
    public void theCustomLayoutAndOptionsTakeEffect() {
        List<View> created = new ArrayList<>();
        List<Object> events = new ArrayList<>();
        // The listener keeps each view passed to onMainViewCreate and the CenterMarkRect entry of
        // every event map, which is null for maps without that key.
        OcrSDKKit.getInstance().setOcrEventListener(new OcrEventListener() {
            @Override
            public void onMainViewCreate(View view) {
                created.add(view);
            }

            @Override
            public void onMainViewDestroy() {
            }

            @Override
            public void onEventParamMap(HashMap<String, Object> params) {
                events.add(params.get("CenterMarkRect"));
            }
        });
        CustomConfigUi ui = new CustomConfigUi();
        // The portrait layout set here must still hold the views that the fragment fields checked
        // below point at.
        ui.setPortraitLayoutResId(R.layout.txy_ocr_detect_fragment);
        ui.removeAlbum = true;
        ui.removeFlash = true;
        ui.showTitleBar = true;
        ui.titleBarText = "Scan";
        ui.showTipsText = "Hold the card flat";
        ui.setNoCardTips("Place your card");
        ui.cardFrameColor = 0xFF00FF00;
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, ui);
        BaseFragment fragment = harness.fragment();

        assertEquals(1, created.size());
        assertSame(fragment.contentLayout.getChildAt(0), created.get(0));
        assertEquals(View.GONE, fragment.albumButton.getVisibility());
        assertEquals(View.GONE, fragment.flashButton.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txy_action_bar_rl).getVisibility());
        assertEquals("Scan", ((TextView) screen.findViewById(R.id.txy_action_title_tv)).getText().toString());
        assertEquals("Hold the card flat", fragment.tipsView.getText().toString());

        // The no-card tip and the frame colour are read after the camera opens, when the mask
        // draws them, and one event must carry the mask's centre mark rect.
        harness.startCamera(true);
        ScanHarness.MaskDrawing mask = new ScanHarness.MaskDrawing(fragment.maskView);
        assertEquals("Place your card", mask.tip);
        assertEquals(0xFF00FF00, mask.outline);
        assertTrue(events.contains(fragment.maskView.getCenterMarkRect()));
    }

    @Test
    public void theCardTypeChoosesTheScanFrame() {
        OcrType[] types = {OcrType.VinOCR, OcrType.LicensePlateOCR, OcrType.IDCardOCR_HK18,
            OcrType.Exit_Entry_HK_Macao_Card, OcrType.BankCardOCR};
        // Expected width to height ratios, in the order of types. The tolerance is a fortieth of
        // each, so for the bank card ratio 85.6/54, about 1.585, any ratio within about 0.040
        // passes.
        float[] widthToHeight = {6f, 3.14f, 1.42f, 1.46f, 85.6f / 54f};
        for (int i = 0; i < types.length; i++) {
            harness.startSingle(types[i], null);
            harness.startCamera(true);
            Rect frame = harness.fragment().maskView.getDetectRect();
            assertEquals(types[i].name(), widthToHeight[i], frame.width() / (float) frame.height(),
                    widthToHeight[i] / 40);
            // Each screen is finished and the SDK released before the next type starts.
            harness.finish();
        }
    }
}
