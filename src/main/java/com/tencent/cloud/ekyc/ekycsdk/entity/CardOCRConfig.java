/*
 * Card OCR settings kept in CommonCache for the current check: how the card step is entered,
 * whether OCR is called synchronously or asynchronously, the async wait and polling values, and
 * the card type. An empty string means the setting was not given.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

public class CardOCRConfig {

    /**
     * The two values that cardOCRCallingMode can hold besides its empty default.
     */
    static public final String DOUBLE_CHECK = "double";
    static public final String ASYNC_CHECK = "async";

    @SerializedName("CardOCREnterMode")
    public String cardOCREnterMode = "";   // 不赋值作为缺省值

    @SerializedName("CardOCRCallingMode")
    public String cardOCRCallingMode = "";  // async：异步 / double：同步，不赋值作为缺省值

    /**
     * The defaults of 15, 10 and 5 apply when the JSON lacks these keys.
     */
    @SerializedName("AsyncCardOCRWaitTime")
    public int asyncCardOcrWaitTime = 15;

    /**
     * The JSON key says Polling while the field and its accessors say Pulling. Gson matches on the
     * key, so keep the key unchanged if the field is renamed.
     */
    @SerializedName("AsyncCardOCRPollingTimes")
    public int asyncCardOcrPullingTimes = 10;

    @SerializedName("AsyncCardOCRPullingWaitTime")
    public int asyncCardOcrPullingWaitTime = 5;

    @SerializedName("CardType")
    public String cardType = "";

    public int getAsyncCardOcrPullingTimes() {
        return asyncCardOcrPullingTimes;
    }

    public int getAsyncCardOcrPullingWaitTime() {
        return asyncCardOcrPullingWaitTime;
    }

    public int getAsyncCardOcrWaitTime() {
        return asyncCardOcrWaitTime;
    }

    public String getCardOCRCallingMode() {
        return cardOCRCallingMode;
    }

    public String getCardOCREnterMode() {
        return cardOCREnterMode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setAsyncCardOcrPullingTimes(int asyncCardOcrPullingTimes) {
        this.asyncCardOcrPullingTimes = asyncCardOcrPullingTimes;
    }

    public void setAsyncCardOcrPullingWaitTime(int asyncCardOcrPullingWaitTime) {
        this.asyncCardOcrPullingWaitTime = asyncCardOcrPullingWaitTime;
    }

    public void setAsyncCardOcrWaitTime(int asyncCardOcrWaitTime) {
        this.asyncCardOcrWaitTime = asyncCardOcrWaitTime;
    }

    public void setCardOCRCallingMode(String cardOCRCallingMode) {
        this.cardOCRCallingMode = cardOCRCallingMode;
    }

    public void setCardOCREnterMode(String cardOCREnterMode) {
        this.cardOCREnterMode = cardOCREnterMode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
