package com.tencent.cloud.ekyc.base.entity;

import org.json.JSONObject;

/**
 * The recognised card data: the server's data object plus the uploaded image under IdCardImage.
 */
public class OcrResultData {
    /**
     * null until setOcrResultJson is called. The getter returns this same object.
     */
    public JSONObject ocrResultJson;

    public JSONObject getOcrResultJson() {
        return ocrResultJson;
    }

    public void setOcrResultJson(JSONObject ocrResultJson) {
        this.ocrResultJson = ocrResultJson;
    }
}
