package com.tencent.cloud.ekyc.base.entity;

/**
 * The info of an error event, serialised to JSON.
 */
public class BuriedPointInfoError {
    /**
     * Holds 0 until set.
     */
    public long errorCode;
    public String errorMsg = "";

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
