/*
 * Holds the shared state of a two-sided scan: which side is current, the Base64 image captured for
 * each side, and the DoubleSideConfig. Callers move it between sides with updateState, then store
 * or read images through the slot that state selects.
 */
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.utils.SdkLogUtils;

/**
 * 双面状态缓存实体
 */
public class DouSideStateEntity {

    public static final String TAG = "DouSideStateEntity";


    public static final int NO_STATE = 0;

    public static final int CURRENT_FIRST_STATE = 1;

    public static final int CURRENT_SECOND_STATE = 2;

    public int currentState = NO_STATE;

    public String firstBase64Image;

    public String secondBase64Image;

    public DoubleSideConfig doubleSideConfig;

    /**
     * Returns "" for NO_STATE. Any value other than the three constants is logged as an error and
     * also gives "".
     */
    public String getBase64Image(int state) {
        switch (state) {
            case CURRENT_FIRST_STATE:
                return firstBase64Image;
            case CURRENT_SECOND_STATE:
                return secondBase64Image;
            case NO_STATE:
                return "";
        }
        SdkLogUtils.Holder.INSTANCE.logError(TAG, "error state");
        return "";
    }

    public int getCurrentState() {
        return currentState;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return doubleSideConfig;
    }

    /**
     * Clears every field, so a later getBase64Image returns null for either side until an image is
     * stored again.
     */
    public void reset() {
        currentState = NO_STATE;
        doubleSideConfig = null;
        firstBase64Image = null;
        secondBase64Image = null;
    }

    /**
     * The slot is picked by currentState, so updateState must be called first. In NO_STATE the
     * image is dropped.
     */
    public void setBase64Image(String imageBase64) {
        switch (currentState) {
            case NO_STATE:
                break;
            case CURRENT_FIRST_STATE:
                firstBase64Image = imageBase64;
                break;
            // Any state other than 0 or 1 lands here. For example, a state of 5 stores into
            // secondBase64Image.
            default:
                secondBase64Image = imageBase64;
                break;
        }
    }

    public void setDoubleSideConfig(DoubleSideConfig doubleSideConfig) {
        this.doubleSideConfig = doubleSideConfig;
    }

    public void updateState(int currentState) {
        this.currentState = currentState;
    }
}
