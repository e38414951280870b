package com.tencent.cloud.ekyc.ekycsdk.callback;

/**
 * 用于用户选择性别的结果监听
 */
public interface SexSelectListener {
    /**
     * 用户选择后的回调
     * @param sex 选择的性别
     */
    void onSelect(String sex);
}
