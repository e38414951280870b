/*
 * Every field has a usable default except ocrType, so a fresh config can be read before the
 * server's values are copied in.
 */
package com.tencent.cloud.ekyc.base.entity;

import com.tencent.cloud.ekyc.base.enums.OcrRegionType;

/**
 * One check's OCR settings: the token, the card region, and the card OCR config the server gave.
 * The timing defaults match CardOCRConfig: a 15 s wait, 10 polls and a 5 s poll interval.
 */
public class OcrCheckConfig {

    public String token = "";

    /**
     * No default, so this stays null until setOcrType is called.
     */
    public OcrRegionType ocrType;

    public boolean useDoubleCheck = false;

    public boolean useAsync = false;

    /**
     * In seconds, per the timing defaults in the class doc.
     */
    public int asyncCardOcrWaitTime = 15;

    /**
     * The number of poll attempts after the wait; the gap between them is the next field.
     */
    public int asyncCardOcrPullingTimes = 10;

    public int asyncCardOcrPullingWaitTime = 5;

    public String cardType = "";

    /**
     * Has a getter but no setter, so only a direct field write changes it from false.
     */
    public boolean removeAlbum = false;

    /**
     * Like removeAlbum, it is readable through a getter but only changed by a direct field write.
     */
    public boolean removeFlash = false;

    /**
     * Like the two fields above, it has a getter only; it stays "" unless the field is written
     * directly.
     */
    public String debugString = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public OcrRegionType getOcrType() {
        return ocrType;
    }

    public void setOcrType(OcrRegionType ocrType) {
        this.ocrType = ocrType;
    }

    public boolean isUseDoubleCheck() {
        return useDoubleCheck;
    }

    public void setUseDoubleCheck(boolean useDoubleCheck) {
        this.useDoubleCheck = useDoubleCheck;
    }

    public boolean isUseAsync() {
        return useAsync;
    }

    public void setUseAsync(boolean useAsync) {
        this.useAsync = useAsync;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public boolean isRemoveFlash() {
        return removeFlash;
    }

    public String getDebugString() {
        return debugString;
    }
}
