/*
 * Response to the light data request: a code, a message and a data part whose only value is the
 * LightData string.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

public class LightDataResult {

    public int code = -1;

    public String message = "";

    public DataClass data;

    public int getCode() {
        return code;
    }

    public DataClass getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataClass data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * An inner class, not a static one, so each instance is tied to a LightDataResult.
     */
    public class DataClass {

        @SerializedName("LightData")
        public String lightData = "";

        public String getLightData() {
            return lightData;
        }

        public void setLightData(String lightData) {
            this.lightData = lightData;
        }
    }

}
