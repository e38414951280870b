package com.tencent.cloud.ekyc.base.entity;

/**
 * One event record: the flow stage, the action within it, extra info and when it happened.
 */
public class BuriedPointAction {
    /**
     * Strings default to "" so a serialised record never carries null.
     */
    public String stage = "";
    public String action = "";
    public String info = "";
    /**
     * Holds 0 until set.
     */
    public long timestamp;

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
