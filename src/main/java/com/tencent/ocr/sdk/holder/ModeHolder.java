/*
 * Holds one mutable framework mode, which starts as the unknown type until a caller assigns
 * another.
 */
package com.tencent.ocr.sdk.holder;

/**
 * 用于记录sdk模式
 */
public class ModeHolder {

    public com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType currentMode =
            com.tencent.youtu.sdkkitframework.ocrframework.framework.OcrFramework.FrameworkType.YT_FW_UNKNOWN;

}
