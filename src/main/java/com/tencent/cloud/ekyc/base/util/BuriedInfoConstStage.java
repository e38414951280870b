/*
 * Holds the fixed string labels for the stages of the flow: OCR recognition, comparison, crash,
 * SDK initialization and the result callback.
 */
package com.tencent.cloud.ekyc.base.util;

public class BuriedInfoConstStage {

    /**
     * ocr识别阶段
     */
    public static final String OCR_STAGE = "Ocr";

    /**
     * 比对阶段
     */
    public static final String COMPARE_STAGE = "Compare";

    public static final String CRASH_STAGE = "Crash";

    /**
     * 初始化SDK的阶段
     */
    public static final String INIT_SDK_STAGE = "InitSDK";

    /**
     * 回调阶段
     */
    public static final String ON_RESULT = "OnResult";

}
