/*
 * Stand-in for the card-detection framework's state base class: a named state with its settings,
 * its stored data and the events it sends.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class YtFSMBaseState {

    protected String stateName;
    protected JSONObject config = new JSONObject();
    protected final HashMap<String, Object> stateData = new HashMap<>();

    public YtFSMBaseState() {
    }

    public void loadStateWith(String name, JSONObject sdkConfig) {
        stateName = name;
        if (sdkConfig != null) {
            config = sdkConfig;
        }
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateSimpleName() {
        return getClass().getSimpleName();
    }

    /** Starts the state afresh. */
    public void enter() {
        stateData.clear();
    }

    /** Stops the state until it is entered again. */
    public void onPause() {
    }

    /** Handles one queued frame. */
    public void update(c.b frame) {
    }

    public Object getStateDataBy(String key) {
        return stateData.get(key);
    }

    /** Sends an event map to the framework's listener. */
    public void sendFSMEvent(HashMap<String, Object> event) {
        c.b().sendEvent(event);
    }
}
