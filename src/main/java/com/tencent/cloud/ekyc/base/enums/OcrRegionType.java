package com.tencent.cloud.ekyc.base.enums;

/**
 * 证件识别地区类型
 */
public enum OcrRegionType {
    /**
     * Values are passed as region selectors; renaming a constant changes its name() and may break
     * callers that match on it.
     */
    HK,

    //识别马来西亚IC
    ML,
    //识别马来西亚护照
    MLIDPassport,

    //识别菲律宾身份证
    PhilippinesIDCard,

    /**
     * Philippine documents use full country names, unlike the ML prefix used for Malaysia.
     */
    PhilippinesVoteID,

    //识别菲律宾驾驶证
    PhilippinesDrivingLicense,

    //识别菲律宾税务号码
    PhilippinesTinID,

    PhilippinesSSSID,

    PhilippinesUMID,

    /**
     * 印度尼西亚 正反面
     */
    IndonesiaIDCard,

    /**
     * 新加坡身份证
     */
    SingaporeIDCard,

    /**
     * 印度尼西亚 驾驶证
     */
    IndonesiaDrivingLicense,

    /**
     * 泰国证件识别
     */
    ThailandIDCard,

    /**
     * 泰国驾驶证
     */
    ThailandDrivingLicense,

    /**
     * 马来西亚驾驶证
     */
    MLDrivingLicense,

    /**
     * 新加坡驾驶证
     */
    SingaporeDrivingLicense,

    /**
     * 日本证件
     */
    JapanIDCard,

    /**
     * 驾驶证
     */
    JapanDrivingLicense

}
