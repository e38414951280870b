/*
 * Caller settings for one check: OCR region and mode, license name, language, the card-type page,
 * the auto-capture timeout, OCR UI options and a custom layout. startEkycCheck keeps the object it
 * receives and reads the language values from it. Ekyc mode reads the region type.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.tencent.cloud.ekyc.base.enums.LanguageStyle;
import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.ocr.sdk.common.OcrModeType;

public class EkycHyConfig {

    /**
     * Has no default. A null here is passed unchanged into the OCR config in ekyc mode.
     */
    public OcrRegionType ocrType;

    /**
     * Returned by EkycHySdkImp.getLicenseFile.
     */
    public String licenseName = "";

    /**
     * 语言风格，默认为AUTO
     */
    public LanguageStyle languageStyle = LanguageStyle.AUTO;

    /**
     * sdk界面的语言
     */
    public String languageCode = "";

    /**
     * 是否显示证件类型选择，默认显示。
     */
    public boolean isShowCardTypeSelectPage = true;

    /**
     * ocr识别的模式，默认为手动模式（OCR_DETECT_MANUAL）。
     */
    public OcrModeType ocrModeType = OcrModeType.OCR_DETECT_MANUAL;

    /**
     * 当ocr自动化拍照生效时，自动拍照的超时值，单位ms。
     */
    public int ocrAutoTimeout = 20000;

    /**
     * Null unless it is set.
     */
    public OcrUiConfig ocrUiConfig;

    /**
     * 自定义ocr拍照的布局
     */
    public int customOcrLayoutResId = -2;

    public int getCustomOcrLayoutResId() {
        return customOcrLayoutResId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public int getOcrAutoTimeout() {
        return ocrAutoTimeout;
    }

    public OcrModeType getOcrModeType() {
        return ocrModeType;
    }

    public OcrRegionType getOcrType() {
        return ocrType;
    }

    public OcrUiConfig getOcrUiConfig() {
        return ocrUiConfig;
    }

    public boolean isShowCardTypeSelectPage() {
        return isShowCardTypeSelectPage;
    }

    public void setCustomOcrLayoutResId(int customOcrLayoutResId) {
        this.customOcrLayoutResId = customOcrLayoutResId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
        this.languageStyle = languageStyle;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public void setOcrAutoTimeout(int ocrAutoTimeout) {
        this.ocrAutoTimeout = ocrAutoTimeout;
    }

    public void setOcrModeType(OcrModeType ocrModeType) {
        this.ocrModeType = ocrModeType;
    }

    public void setOcrType(OcrRegionType ocrType) {
        this.ocrType = ocrType;
    }

    public void setOcrUiConfig(OcrUiConfig ocrUiConfig) {
        this.ocrUiConfig = ocrUiConfig;
    }

}
