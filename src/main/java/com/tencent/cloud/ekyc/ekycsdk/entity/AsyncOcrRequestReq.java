/*
 * Request body for asynchronous card OCR: the front and back images as Base64 strings, plus three
 * timing values for waiting and polling. The images default to empty strings. The timing defaults
 * of 15, 10 and 5 are the same as in CardOCRConfig.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AsyncOcrRequestReq {

    /**
     * Gson writes the images under the keys ImageBase64Front and ImageBase64Back. The timing
     * fields have no SerializedName, so Gson names them after their fields.
     */
    @SerializedName("ImageBase64Front")
    public String imageBase64Front = "";
    @SerializedName("ImageBase64Back")
    public String imageBase64Back = "";
    /**
     * Expose only takes effect in a Gson instance built to require it.
     */
    @Expose
    public int asyncCardOcrWaitTime = 15;
    @Expose
    public int asyncCardOcrPullingTimes = 10;
    @Expose
    public int asyncCardOcrPullingWaitTime = 5;

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public String getImageBase64Back() {
        return imageBase64Back;
    }

    public String getImageBase64Front() {
        return imageBase64Front;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public void setImageBase64Back(String imageBase64Back) {
        this.imageBase64Back = imageBase64Back;
    }

    public void setImageBase64Front(String imageBase64Front) {
        this.imageBase64Front = imageBase64Front;
    }

}
