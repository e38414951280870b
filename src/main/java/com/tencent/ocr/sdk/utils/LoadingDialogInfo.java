package com.tencent.ocr.sdk.utils;

/**
 * Text of the loading dialog.
 */
public class LoadingDialogInfo {
    /**
     * Null until set; nothing here supplies a default.
     */
    public String message;
}
