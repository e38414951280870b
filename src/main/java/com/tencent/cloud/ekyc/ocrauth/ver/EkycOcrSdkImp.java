package com.tencent.cloud.ekyc.ocrauth.ver;

import android.content.Context;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;

public class EkycOcrSdkImp {

    public static String debugName = "";

    public static void init(Context context){

    }

    public static void startOcr(Context context, OcrCheckConfig config, OcrResultCallback callback) {
        // The application context is passed on, not the caller's context. The callback is never
        // used here.
        EkycOcrSdkImp.init(context.getApplicationContext());
        if (config != null) {
            // A null config leaves debugName at its previous value.
            debugName = config.getDebugString();
        }
    }

}
