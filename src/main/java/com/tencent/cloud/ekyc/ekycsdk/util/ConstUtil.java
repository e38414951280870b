package com.tencent.cloud.ekyc.ekycsdk.util;

/**
 * @desc 固定的业务常量的存放地
 */
public class ConstUtil {
    // 全局默认值
    public static final String STRING_INIT = "";
}
