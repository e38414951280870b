package com.tencent.cloud.ekyc.ekycsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.activity.ShowProtocolActivity;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's activities open with their layouts (WaitingResultActivity and OcrRequestActivity open
 * in EkycFlowTest, where they do their jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycActivitiesTest {
    // mode '1' at index 10, host code "01" at 15-16
    static final String TOKEN = "ekyctoken01xxxx01abc";

    @Before
    public void initSdk() {
        Application app = RuntimeEnvironment.getApplication();
        EkycHySdk.init(app);
        EkycHySdkImp.getInstance().getCommonCache().setEkycToken(TOKEN);
        EkycHySdkImp.getInstance().getCommonCache().setCheckMode("ekyc");
    }

    @Test
    public void stateShowActivityShowsStepsAndStageFragment() {
        EkycStateManager.getInstance().currentState = FlowStage.FACE_CHECK;
        StateShowActivity activity = Robolectric.buildActivity(StateShowActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_state_view).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ekyc_main_state_show_frame)
                instanceof FaceCheckFragment);
        TextView current = activity.stateGroupView.stateViews.get(FlowStage.FACE_CHECK).stateText;
        assertEquals(activity.getString(R.string.ekyc_state_face_check), current.getText().toString());
        assertNotNull(activity.findViewById(R.id.ekyc_face_confirm_next_btn));
    }

    @Test
    public void showProtocolActivityShowsProtocolText() {
        ShowProtocolActivity activity = Robolectric.buildActivity(ShowProtocolActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.txy_protocol_context_text1);
        assertTrue(text.getText().length() > 0);
    }
}
