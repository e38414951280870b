package com.tencent.cloud.ekyc.ekycsdk;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.activity.ShowProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's activities open with their layouts (StateShowActivity, WaitingResultActivity and
 * OcrRequestActivity open in EkycFlowTest, where they do their jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycActivitiesTest {
    @Test
    public void showProtocolActivityShowsProtocolText() {
        // A non-empty protocol text shows that the layout was inflated and its string resource
        // loaded.
        ShowProtocolActivity activity = Robolectric.buildActivity(ShowProtocolActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.txy_protocol_context_text1);
        assertTrue(text.getText().length() > 0);
    }
}
