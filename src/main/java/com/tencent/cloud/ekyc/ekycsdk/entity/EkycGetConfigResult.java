package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the ekyc config request; data carries the card OCR config.
 */
public class EkycGetConfigResult {

    public DataClass data;

    public DataClass getData() {
        return data;
    }

    public static class DataClass {
        /**
         * Gson maps the JSON key CardOCRConfig to this field, which stays null when the key is
         * absent.
         */
        @SerializedName("CardOCRConfig")
        public CardOCRConfig cardOCRConfig;
    }
}
