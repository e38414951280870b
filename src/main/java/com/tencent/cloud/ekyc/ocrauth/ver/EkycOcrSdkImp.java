package com.tencent.cloud.ekyc.ocrauth.ver;

import android.content.Context;

import com.tencent.cloud.ekyc.base.entity.OcrCheckConfig;
import com.tencent.cloud.ekyc.base.entity.OcrResultCallback;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.onlyocr.OnlyOcrImp;

import java.lang.ref.WeakReference;

public class EkycOcrSdkImp {

    public static String debugName = "";

    public static void init(Context context){

    }

    public static void startOcr(Context context, OcrCheckConfig config, OcrResultCallback callback) {
        // init gets the application context; the capture needs the caller's activity.
        EkycOcrSdkImp.init(context.getApplicationContext());
        if (config != null) {
            // A null config leaves debugName at its previous value.
            debugName = config.getDebugString();
            // The requests find their host through the check's token.
            EkycHySdkImp.getInstance().getCommonCache().setEkycToken(config.getToken());
        }
        // The OCR layer runs the capture on the given activity and reports to the callback.
        OnlyOcrImp ocrImp = OnlyOcrImp.SingletonHolder.instance;
        ocrImp.activityRef = new WeakReference<>(context);
        ocrImp.contextRef = new WeakReference<>(context);
        ocrImp.checkConfig = config;
        ocrImp.resultCallback = callback;
        ocrImp.startOcr(context);
    }

}
