package com.tencent.cloud.ekyc.base.exception;

/**
 *
 * 内部行为错误码： 12000
 *
 */

public class EkycInnerErrorCode {

    /**
     * OCR 用户取消
     */
    public static final int EKYC_INNER_OCR_USER_CANCEL = 12000;

    /**
     * OCR网络不通
     */
    public static final int EKYC_INNER_OCR_NETWORK_ERROR = 12001;

    /**
     * OCR 验证失败
     */
    public static final int EKYC_INNER_OCR_IDENTIFY_ERROR = 12002;

    /**
     * 人脸校验验证失败
     */
    public static final int EKYC_INNER_FACE_CHECK_ERROR = 12003;

    /**
     *  获取本次验证token失败
     */
    public static final int EKYC_INNER_TOKEN_ERROR = 12004;

    /**
     * 本地异常
     */
    public static final int EKYC_INNER_LOCAL_ERROR = 12005;

    /**
     * 非法token
     */
    public static final int EKYC_INNER_ILLEGAL_TOKEN = 12006;
}
