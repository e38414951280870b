/*
 * Holds a verification request's fields for Gson, which names each field's JSON key by its
 * SerializedName annotation; accessors read and replace fields directly, and keyFrameToString
 * formats the frame times.
 */
package com.tencent.cloud.ekyc.ocrauth.ver;

import com.google.gson.annotations.SerializedName;

public class VerificationRequest {
    @SerializedName("IdCardType")
    public String idCardType = "HK";
    @SerializedName("VideoBase64")
    public String videoBase64 = "";
    /**
     * Starts null; with Gson's default settings a null field is omitted from the JSON rather than
     * written as an empty array.
     */
    @SerializedName("KeyFrameTime")
    public int[] keyFrameTime = null;

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getVideoBase64() {
        return videoBase64;
    }

    public void setVideoBase64(String videoBase64) {
        this.videoBase64 = videoBase64;
    }

    public int[] getKeyFrameTime() {
        return keyFrameTime;
    }

    public String keyFrameToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // keyFrameTime null, its default, gives "[]" as an empty array does. A trailing comma
        // stays after the last element, so {1,2} gives "[1,2,]".
        for (int k : keyFrameTime == null ? new int[0] : keyFrameTime) {
            sb.append(k);
            sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }
    /**
     * Stores the caller's array itself, so later edits to it change this request.
     */
    public void setKeyFrameTime(int[] keyFrameTime) {
        this.keyFrameTime = keyFrameTime;
    }
}
