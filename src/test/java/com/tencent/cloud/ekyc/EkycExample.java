package com.tencent.cloud.ekyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdk;
import com.tencent.cloud.ekyc.ekycsdk.callback.EkycHyCallBack;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyResult;
import com.tencent.cloud.ekyc.stubserver.EkycStandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part of an identity check (README): mvn -B -ntp test -Dtest=EkycExample. Not a test: the default
 * test run leaves it out. The stand-in server listens where the SDK's shipped host settings point (port 8443).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycExample {
    @Test
    public void run() throws Exception {
        try (EkycStandInServer server = EkycStandInServer.start(new File(EkycStandInServer.DEFAULT_SETTINGS), -1)) {
            Application app = RuntimeEnvironment.getApplication();
            // The SDK must be initialised with the application before startEkycCheck.
            EkycHySdk.init(app);
            EkycHyConfig config = new EkycHyConfig();
            config.setOcrType(OcrRegionType.HK);
            // a liveness token issued by the server: the check starts at the face step
            EkycHySdk.startEkycCheck("ekyctoken03live01host", config, new EkycHyCallBack() {
                // The callbacks only print. The run's outcome is read from the output.
                public void onSuccess(EkycHyResult result) {
                    System.out.println("onSuccess: " + result);
                }

                // On failure, the token of the failed check is reported with the code.
                public void onFail(int errorCode, String message, String ekycToken) {
                    System.out.println("onFail: " + errorCode + " " + message + " (token " + ekycToken + ")");
                }
            });

            // the user's part: start the face check (the face SDK's licence check refuses), then quit
            StateShowActivity screen = Robolectric.buildActivity(StateShowActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            screen.findViewById(R.id.ekyc_face_confirm_next_btn).performClick();
            // Running the main looper lets the face step's refusal bring up the result screen
            // before its button is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.ekyc_result_confirm_next_btn).performClick();
            // Server events arrive off the main thread. The sleep gives them time before they are
            // counted.
            Thread.sleep(1000);
            System.out.println("events received by the server: " + server.getEvents().size());
        }
    }
}
