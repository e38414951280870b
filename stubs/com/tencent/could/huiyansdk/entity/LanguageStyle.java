/*
 * Stand-in for the language setting of the face-liveness SDK; same order as the eKYC SDK's own.
 */
package com.tencent.could.huiyansdk.entity;

public enum LanguageStyle {
    AUTO,
    ENGLISH,
    SIMPLIFIED_CHINESE,
    TRADITIONAL_CHINESE,
    CUSTOMIZE_LANGUAGE
}
