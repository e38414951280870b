/*
 * Pairs the request parameters and recognition type for each side of a two-sided scan.
 */
package com.tencent.ocr.sdk.common;

/**
 * 双面扫描配置
 */
public class DoubleSideConfig {

    public OcrParams firstConfig;
    public OcrParams secondConfig;

    /**
     * Both sides default to COMMON_OCR until set.
     */
    public OcrType firstType = OcrType.COMMON_OCR;
    public OcrType secondType = OcrType.COMMON_OCR;

    public OcrType getFirstType() {
        return firstType;
    }

    public OcrType getSecondType() {
        return secondType;
    }

    public void setFirstType(OcrType firstType) {
        this.firstType = firstType;
    }

    public void setSecondType(OcrType secondType) {
        this.secondType = secondType;
    }
}
