/*
 * A Gson-serialised body whose fields default to "" so an unset field is written as empty, not
 * omitted.
 */
package com.tencent.cloud.ekyc.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the sync card OCR request.
 */
public class OcrRequestEntity {
    /**
     * Maps the Java fields to the PascalCase JSON keys the request sends.
     */
    @SerializedName("IdCardType")
    public String idCardType = "";
    @SerializedName("ImageBase64")
    public String imageBase64 = "";

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
