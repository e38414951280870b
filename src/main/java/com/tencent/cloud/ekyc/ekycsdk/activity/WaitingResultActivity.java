/*
 * Shows a looping loading animation while the liveness comparison request is sent, once. On the
 * first resume it writes the Base64 face image and the video data into the OCR result JSON held by
 * EkycStateManager. It posts that JSON to the compare path under the manager's extra-info base,
 * with the eKYC token added to the URL. The reply goes to CompareResultListener together with the
 * manager, a Gson instance and this activity. requestSent keeps later resumes from sending it
 * again.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.manager.CompareResultListener;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.TXCHttp;

import org.json.JSONException;

public class WaitingResultActivity extends BaseActivity {
    public AnimationDrawable loadingDrawable;
    public boolean requestSent = false;

    /**
     * Builds 26 frames, loading_result_00 through loading_result_25, each shown for 120 ms, so one
     * cycle lasts 26 × 120 = 3120 ms and then repeats. It returns null only when resources is
     * null.
     */
    public static AnimationDrawable createLoadingAnimation(Resources resources) {
        if (resources == null) return null;
        int interval = 120;
        AnimationDrawable loadingDrawable = new AnimationDrawable();

        Drawable frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_00, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_01, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_02, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_03, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_04, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_05, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_06, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_07, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_08, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_09, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_10, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_11, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_12, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_13, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_14, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_15, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_16, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_17, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_18, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_19, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_20, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_21, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_22, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_23, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_24, null);
        loadingDrawable.addFrame(frame, interval);
        frame = VectorDrawableCompat.create(resources,
                R.drawable.txy_huiyan_loading_result_25, null);
        loadingDrawable.addFrame(frame, interval);

        return loadingDrawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ekyc_activity_waiting_result_layout);
        ImageView imageView = findViewById(R.id.ekyc_txy_camera_prepare_img);
        loadingDrawable = createLoadingAnimation(getResources());
        // Only a null Resources makes this null. In that case the image gets no drawable and only
        // a debug line is logged.
        if (loadingDrawable == null) {
            LogUtil.getInstance().debug("WaitingResultActivity", "animation drawable is null");
        } else {
            imageView.setImageDrawable(loadingDrawable);
            loadingDrawable.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared only while the animation is still running; an animation that
        // has stopped stays assigned.
        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the request goes out. A resume after returning from the
        // background therefore never posts again, even if the first request failed.
        if (requestSent) {
            return;
        }
        requestSent = true;
        EkycStateManager stateManager = EkycStateManager.getInstance();
        // NO_WRAP keeps the encoded image free of line breaks, so it sits as one plain string
        // value in the JSON body.
        String faceModel = Base64.encodeToString(stateManager.getImageData(), Base64.NO_WRAP);
        String videoData = CommonUtil.readFileAndCreateRequestBase64(null);
        // An empty video is only logged and the request still goes out. An empty string is sent as
        // is, while null removes the Video key, since JSONObject.put with a null value drops the
        // mapping.
        if (TextUtils.isEmpty(videoData)) {
            LogUtil.getInstance().error("EkycStateManager", "videoData is empty");
        }
        // This instance is not used here; it is only passed to CompareResultListener.
        Gson gson = new Gson();
        // The path is appended directly to getExtraInfo, so a base that ends with a slash yields a
        // double slash before "api".
        String url = stateManager.getExtraInfo() + "/api/v1/liveness/compare";
        try {
            // Both fields are written into the shared OCR result object itself, so it still holds
            // LiveData and Video after this call. A JSONException is only printed, and the body is
            // then built from whatever the object already holds.
            stateManager.getOcrResultJson().put("LiveData", faceModel);
            stateManager.getOcrResultJson().put("Video", videoData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String bodyContent = stateManager.getOcrResultJson().toString();
        // The token is added only after the full path is built, so it lands on the compare URL.
        url = CommonUtils.createUrlWithToken(url, EkycHySdkImp.getInstance().getCommonCache().getEkycToken());
        // The body is the JSON text, sent with POST and without gzip.
        NetWorkParam param = NetWorkParam.NetWorkParamBuilder.newBuilder()
                .setRequestData(bodyContent)
                .setUrl(url)
                .setHttpMethod(HttpMethod.POST)
                .setGzip(false)
                .createNetWorkParam();
        TXCHttp.sendRequest(param, new CompareResultListener(stateManager, gson, WaitingResultActivity.this));
    }
}
