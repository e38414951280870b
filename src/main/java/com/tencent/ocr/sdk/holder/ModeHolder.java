package com.tencent.ocr.sdk.holder;

/**
 * 用于记录sdk模式
 */
public class ModeHolder {

    public com.tencent.youtu.sdkkitframework.ocrframework.framework.f.c defaultMode =
            com.tencent.youtu.sdkkitframework.ocrframework.framework.f.c.YT_FW_UNKNOWN;

}
