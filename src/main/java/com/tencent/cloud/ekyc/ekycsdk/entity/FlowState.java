/*
 * One flow stage's status: the FlowStage it stands for, whether it succeeded, whether it is the
 * current stage, plus a state text and a number text. The constructor sets every value, and each
 * can be changed later through its setter.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;

public class FlowState {

    public boolean isSuccess = false;

    public boolean isCurrent = false;

    public String stateTxt = "";

    public String numTxt = "";

    public FlowStage key;

    /**
     * Takes every field at once, so the defaults written on the fields are always overwritten.
     */
    public FlowState(FlowStage key, boolean isSuccess, boolean isCurrent, String stateTxt, String numTxt) {
        this.key = key;
        this.isSuccess = isSuccess;
        this.isCurrent = isCurrent;
        this.stateTxt = stateTxt;
        this.numTxt = numTxt;
    }

    public FlowStage getKey() {
        return key;
    }

    public String getNumTxt() {
        return numTxt;
    }

    public String getStateTxt() {
        return stateTxt;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setKey(FlowStage key) {
        this.key = key;
    }

    public void setNumTxt(String numTxt) {
        this.numTxt = numTxt;
    }

    public void setStateTxt(String stateTxt) {
        this.stateTxt = stateTxt;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
