package com.tencent.cloud.ekyc.base.entity;

/**
 * The display metrics saved before AutoSizeUtils changes them, so they can be restored.
 */
public class OlderMetrics {
    /**
     * All fields are zero until filled in.
     */
    public float density;
    public int densityDpi;
    public float scaledDensity;
}
