/*
 * Names the SDK's images and backgrounds as static int fields of an abstract, instance-free class
 * whose static initializer sets them once, on first use.
 */
package com.tencent.cloud.overseas;

/**
 * drawable资源文件替身
 */
public abstract class DrawableResources {

    /**
     * Each blank final here needs exactly one assignment in the static block; leaving one out is a
     * compile error.
     */
    public static final int authFail;
    public static final int authSuccess;
    public static final int defaultBtnCommonBg;
    public static final int defaultBtnSelectedBg;
    public static final int defaultBtnStateDisenableBg;
    public static final int faceHead;
    public static final int faceHeadBlue;
    public static final int faceHeadWhiteStyle;
    public static final int faceIdLogo;
    public static final int huiyanCheckBg;
    public static final int huiyanCheckSuccess;
    public static final int huiyanCheckboxBg;
    public static final int huiyanDefaultButtonBg;
    public static final int huiyanHeadGuideFrame;
    public static final int huiyanIconBack;
    public static final int prepareFaceHeadBlack;
    public static final int prepareFaceHeadWhite;
    public static final int resultBtnBg;
    public static final int waitFaceHead;

    static{
        // No drawable resources of the face SDK ship with this build, so each field holds 0,
        // Android's no-resource id.
        authFail = 0;
        // Values set in a static block are not compile-time constants, so callers read them when
        // they run instead of baking them in.
        authSuccess = 0;
        defaultBtnCommonBg = 0;
        defaultBtnSelectedBg = 0;
        defaultBtnStateDisenableBg = 0;
        faceHead = 0;
        faceHeadBlue = 0;
        faceHeadWhiteStyle = 0;
        faceIdLogo = 0;
        huiyanCheckBg = 0;
        huiyanCheckSuccess = 0;
        huiyanCheckboxBg = 0;
        huiyanDefaultButtonBg = 0;
        huiyanHeadGuideFrame = 0;
        huiyanIconBack = 0;
        prepareFaceHeadBlack = 0;
        prepareFaceHeadWhite = 0;
        resultBtnBg = 0;
        waitFaceHead = 0;
    }

}
