/*
 * With the device locale at zh-CN, a TRADITIONAL_CHINESE language style must change the SDK's own
 * title text while the host activity keeps its zh-CN locale.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OcrSDKKitTest {

    @Rule
    public final ScanHarness harness = new ScanHarness();

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theConfiguredLanguageAppliesToTheSdkTextsOnly() {
        harness.config.languageStyle = LanguageStyle.TRADITIONAL_CHINESE;
        OcrDetectActivity screen = harness.startSingle(OcrType.BankCardOCR, null);
        TextView title = screen.findViewById(R.id.txy_action_title_tv);
        assertTrue(title.isShown());
        // The title shows the bank card name in the configured style, and afterwards the host's
        // first locale is still zh-CN.
        assertEquals("銀行卡", title.getText().toString());
        assertEquals("zh-CN", harness.host.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }
}
