package com.tencent.cloud.ekyc.ekycsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.activity.ShowProtocolActivity;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.activity.WaitingResultActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.fragment.FaceCheckFragment;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OcrRequestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the SDK's four activities opens with its layout.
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

    @Test
    public void waitingResultActivityRunsTheLoadingFrames() throws Exception {
        EkycStateManager stateManager = EkycStateManager.getInstance();
        stateManager.imageData = new byte[] {1, 2, 3};
        stateManager.ocrResultJson = new JSONObject();
        // nothing listens there: the compare request fails and the activity stays as it is
        stateManager.extraInfo = "https://127.0.0.1:9";
        WaitingResultActivity activity = Robolectric.buildActivity(WaitingResultActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.ekyc_txy_camera_prepare_img);
        AnimationDrawable frames = (AnimationDrawable) image.getDrawable();
        assertEquals(26, frames.getNumberOfFrames());
    }

    @Test
    public void ocrRequestActivityShowsCameraPage() {
        OcrRequestActivity activity = Robolectric.buildActivity(OcrRequestActivity.class).setup().get();
        assertNotNull(activity.surfaceView);
        assertNotNull(activity.frameView);
        assertNotNull(activity.findViewById(R.id.ekyc_take_picture_button));
    }
}
