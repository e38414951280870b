/*
 * Response to sending an asynchronous OCR request: a code, a message and an optional data part
 * that holds a try count.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 请求SOCR发送结果
 */
public class AsyncOcrSendResult {

    /**
     * The -1 code and the empty message remain when the JSON lacks those keys, and data stays null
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

    /**
     * Static, so Gson builds it with its constructor and tryTimes keeps -1 when absent.
     */
    public static class DataClass {

        @SerializedName("TryTimes")
        public int tryTimes = -1;
    }

}
