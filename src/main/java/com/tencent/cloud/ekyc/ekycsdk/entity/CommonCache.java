/*
 * Mutable state for one check, owned by EkycHySdkImp and refilled on each startEkycCheck.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

public class CommonCache {

    public String ekycToken = "";

    public String checkMode = "";

    public CardOCRConfig cardOCRConfig;

    public CardOCRConfig getCardOCRConfig() {
        return cardOCRConfig;
    }

    public String getCheckMode() {
        return checkMode;
    }

    public String getEkycToken() {
        return ekycToken;
    }

    /**
     * Clears the token and the card OCR config but keeps checkMode. startEkycCheck sets checkMode
     * only when the token gives a valid mode.
     */
    public void reset() {
        ekycToken = "";
        cardOCRConfig = null;
    }

    public void setCardOCRConfig(CardOCRConfig cardOCRConfig) {
        this.cardOCRConfig = cardOCRConfig;
    }

    public void setCheckMode(String checkMode) {
        this.checkMode = checkMode;
    }

    public void setEkycToken(String ekycToken) {
        this.ekycToken = ekycToken;
    }

}
