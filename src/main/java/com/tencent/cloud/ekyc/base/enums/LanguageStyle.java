package com.tencent.cloud.ekyc.base.enums;

/**
 * 语言类型
 */

public enum LanguageStyle {
    /**
     * 默认，采用手机系统语言
     */
    AUTO,
    /**
     * 英语
     */
    ENGLISH,
    /**
     * 简体
     */
    SIMPLIFIED_CHINESE,
    /**
     * 繁体中文
     */
    TRADITIONAL_CHINESE,

    /**
     * 自定义语言
     */
    CUSTOMIZE_LANGUAGE

}
