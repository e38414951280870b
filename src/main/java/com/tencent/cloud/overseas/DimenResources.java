/*
 * Names the SDK's sizes and margins as static int fields of an abstract, instance-free class; the
 * static initializer sets them once, on the first field read.
 */
package com.tencent.cloud.overseas;

/**
 * dimen资源文件替身
 */
public abstract class DimenResources {

    /**
     * Blank finals like these must each get exactly one assignment in the static block, or the
     * class does not compile.
     */
    public static final int authCircleBot720Size;
    public static final int authCircleSize;
    public static final int authHeadBgWidthLand;
    public static final int authHeadBot720Size;
    public static final int authHeadDefault720Height;
    public static final int authHeadDefaultHeight;
    public static final int authHeadSize;
    public static final int authHeadSizeLand;
    public static final int authViewMove;
    public static final int authViewMoveLand;
    public static final int protocolLineSpace;
    public static final int protocolLineSpaceLand;
    public static final int protocolMarginSize;
    public static final int tipsExtraTextSize;
    public static final int tipsExtraTextSizeEn;
    public static final int tipsTextSize;
    public static final int tipsTextSizeEn;
    public static final int titleMarginTop;
    public static final int waitCancelMarginTop;

    static{
        // No dimen resources of the face SDK ship with this build, so each field holds 0,
        // Android's no-resource id.
        authCircleBot720Size = 0;
        // Being set in a static block, the values are not inlined as constants, so callers pick up
        // a change at run time.
        authCircleSize = 0;
        authHeadBgWidthLand = 0;
        authHeadBot720Size = 0;
        authHeadDefault720Height = 0;
        authHeadDefaultHeight = 0;
        authHeadSize = 0;
        authHeadSizeLand = 0;
        authViewMove = 0;
        authViewMoveLand = 0;
        protocolLineSpace = 0;
        protocolLineSpaceLand = 0;
        protocolMarginSize = 0;
        tipsExtraTextSize = 0;
        tipsExtraTextSizeEn = 0;
        tipsTextSize = 0;
        tipsTextSizeEn = 0;
        titleMarginTop = 0;
        waitCancelMarginTop = 0;
    }

}
