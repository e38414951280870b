/*
 * Response to the compare request: a code and a message, plus a data part with a try count and a
 * result code.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

public class CompareResult {

    /**
     * -1 and the empty message remain when they are absent from the response, and data stays null
     * when it is absent.
     */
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

    public static class DataClass {

        /**
         * A static nested class, so its defaults of -1 and an empty ResultCode hold when those
         * keys are missing.
         */
        @SerializedName("TryTimes")
        public int tryTimes = -1;

        @SerializedName("ResultCode")
        public String resultCode = "";

        public String getResultCode() {
            return resultCode;
        }

        public int getTryTimes() {
            return tryTimes;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public void setTryTimes(int tryTimes) {
            this.tryTimes = tryTimes;
        }
    }

}
