/*
 * Copies the five detection thresholds from a Builder into public fields, and toString lists all
 * five for logging.
 */
package com.tencent.ocr.sdk.common;

/**
 * Detection thresholds; 0 (and 10 for the edge padding) means the default for the card type.
 */
public class OcrStartupConfig {
    public float blurThreshold;
    public int validCountThreshold;
    public float targetAreaLowerRatio;
    public float targetAreaUpperRatio;
    public int edgeDetectInnerPadding;

    /**
     * Takes each value as the builder holds it, with no range check, so a builder left untouched
     * gives 0 for the four thresholds and 10 for the padding.
     */
    public OcrStartupConfig(Builder builder) {
        blurThreshold = builder.blurThreshold;
        validCountThreshold = builder.validCountThreshold;
        targetAreaLowerRatio = builder.targetAreaLowerRatio;
        targetAreaUpperRatio = builder.targetAreaUpperRatio;
        edgeDetectInnerPadding = builder.edgeDetectInnerPadding;
    }

    @Override
    public String toString() {
        return "OcrStartupConfig{blurThreshold=" + blurThreshold
                + ", validCountThreshold=" + validCountThreshold
                + ", targetAreaLowerRatio=" + targetAreaLowerRatio
                + ", targetAreaUpperRatio=" + targetAreaUpperRatio
                + ", edgeDetectInnerPadding=" + edgeDetectInnerPadding + '}';
    }

    /**
     * Has only public fields and no setters or build method; the config is made by passing the
     * builder to the constructor.
     */
    public static class Builder {
        public float blurThreshold;
        public int validCountThreshold;
        public float targetAreaLowerRatio;
        public float targetAreaUpperRatio;
        /**
         * Starts at 10, unlike the other fields, so an untouched builder keeps the default
         * padding.
         */
        public int edgeDetectInnerPadding = 10;
    }
}
