/*
 * Options for the OCR capture screen, held by EkycHyConfig: flags that remove the album and flash
 * buttons, both false by default, and a debug name text that starts empty.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

public class OcrUiConfig {

    public boolean isRemoveAlbum = false;  //移除相册按钮

    public boolean isRemoveFlash = false;  // 移除闪光灯按钮

    public String debugNameText = "";

    public String getDebugNameText() {
        return debugNameText;
    }

    public boolean isRemoveAlbum() {
        return isRemoveAlbum;
    }

    public boolean isRemoveFlash() {
        return isRemoveFlash;
    }

    public void setDebugNameText(String debugNameText) {
        this.debugNameText = debugNameText;
    }

    public void setRemoveAlbum(boolean removeAlbum) {
        isRemoveAlbum = removeAlbum;
    }

    public void setRemoveFlash(boolean removeFlash) {
        isRemoveFlash = removeFlash;
    }

}
