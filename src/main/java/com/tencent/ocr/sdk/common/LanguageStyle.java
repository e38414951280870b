package com.tencent.ocr.sdk.common;

/**
 * Language of the SDK's texts, in the order of the host's language styles.
 */
public enum LanguageStyle {
    AUTO,
    ENGLISH,
    SIMPLIFIED_CHINESE,
    TRADITIONAL_CHINESE,
    /**
     * Order matters: reordering breaks the match with the host's language styles, so new values go
     * at the end.
     */
    CUSTOMIZE_LANGUAGE
}
