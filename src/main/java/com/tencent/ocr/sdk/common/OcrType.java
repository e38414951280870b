package com.tencent.ocr.sdk.common;

/**
 * Card type. The scan frame is chosen by ordinal: 4 and 11 (VIN), 12 (plate), 13 and 14 (Hong Kong
 * ID), 15 and 16 (travel permits); the card names in txy_ocr_type_names follow this order.
 */
public enum OcrType {
    /**
     * Add new types only at the end. A reorder shifts the ordinals that the scan frame and
     * txy_ocr_type_names depend on.
     */
    IDCardOCR_FRONT,
    IDCardOCR_BACK,
    BankCardOCR,
    BusinessCardOCR,
    VinOCR,
    DriverLicenseOCR_BACK,
    COMMON_OCR,
    MLID_PASSPORT,
    IDCardOCR_INDONESIA,
    IDCardOCR_ML,
    IDCardOCR_TH,
    GENERAL_VIN,
    LicensePlateOCR,
    IDCardOCR_HK03,
    IDCardOCR_HK18,
    HMT_RESIDENT_PERMIT_OCR,
    Exit_Entry_HK_Macao_Card,
    IDCardOCR_KOREA,
    DriverLicenseOCR_KOREA,
    DriverLicenseOCR_PHI,
    SSSID_PHI,
    UMID_PHI,
    TinID_PHI,
    VoteID_PHI,
    DriverLicenseOCR_ML,
    DriverLicenseOCR_THAI,
    DriverLicenseOCR_INDONESIA
}
