package com.tencent.cloud.ekyc.ekycsdk.onlyocr.holder;

/**
 * 裁剪流程的宿主
 */
public interface CaptureHost {
}
