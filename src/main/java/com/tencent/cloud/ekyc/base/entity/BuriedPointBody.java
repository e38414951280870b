/*
 * Fields start at "" or 0 rather than null, so a body sent before any setter is called still has
 * every value present.
 */
package com.tencent.cloud.ekyc.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The event upload body: device, app and SDK versions, the network type and the actions recorded
 * since the last reset.
 */
public class BuriedPointBody {
    public String deviceModel = "";
    public String osVersion = "";
    public String sdkVersion = "";
    /**
     * Holds one of CommonUtils' NETWORK_ codes, from -1 for unknown through 3 for other.
     */
    public int netWorkType;
    public String packageName = "";
    public String packageVersion = "";
    public String verifyVersion = "";
    public String reflectVersion = "";
    /**
     * Public and mutable; addAction appends in call order and keeps duplicates, so the same action
     * added twice is sent twice.
     */
    public List<BuriedPointAction> actions = new ArrayList<>();

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setVerifyVersion(String verifyVersion) {
        this.verifyVersion = verifyVersion;
    }

    public void setReflectVersion(String reflectVersion) {
        this.reflectVersion = reflectVersion;
    }

    public void addAction(BuriedPointAction action) {
        actions.add(action);
    }

    /**
     * Clears the recorded actions only; device and version fields stay.
     */
    public void resetActionDate() {
        // The same list instance is kept and emptied, so code holding a reference to actions sees
        // it cleared as well.
        actions.clear();
    }
}
