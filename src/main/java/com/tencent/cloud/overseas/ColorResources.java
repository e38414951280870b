/*
 * Names the SDK's colors as static int fields; the class is abstract and holds only static state,
 * so it needs no instance, and its static initializer, run once on the first field read, is the
 * only place the values are set.
 */
package com.tencent.cloud.overseas;

/**
 * color资源文件替身
 */
public abstract class ColorResources {

    /**
     * Each field is a blank final, so the compiler demands that it be assigned exactly once in the
     * static block; a new field added without an assignment there fails to compile.
     */
    public static final int actionBg;
    public static final int animationEndColor;
    public static final int animationMidColor;
    public static final int animationStartColor;
    public static final int authBgCircle;
    public static final int authBgGreenTip;
    public static final int authBgRedError;
    public static final int black;
    public static final int blackText;
    public static final int blue;
    public static final int btnBg;
    public static final int btnBgDisable;
    public static final int btnUnable;
    public static final int buttonColorPress;
    public static final int circleColor;
    public static final int dividerColor;
    public static final int dlgNoBtnText;
    public static final int dlgText;
    public static final int feedbackTxtRed;
    public static final int grayGap;
    public static final int greyBg;
    public static final int greyText;
    public static final int lineColor;
    public static final int red;
    public static final int resultText;
    public static final int sdkBaseBlue;
    public static final int sdkBaseBlueWhite;
    public static final int sdkGuideBg;
    public static final int sdkVerifyBg;
    public static final int solidBtn;
    public static final int textGray;
    public static final int white;

    static{
        // No color resources of the face SDK ship with this build, so each field holds 0,
        // Android's no-resource id.
        actionBg = 0;
        // Since the values come from a static block and not from constant initialisers, they are
        // not compile-time constants; callers read them at run time, so a changed value reaches
        // them without recompiling them.
        animationEndColor = 0;
        animationMidColor = 0;
        animationStartColor = 0;
        authBgCircle = 0;
        authBgGreenTip = 0;
        authBgRedError = 0;
        black = 0;
        blackText = 0;
        blue = 0;
        btnBg = 0;
        btnBgDisable = 0;
        btnUnable = 0;
        buttonColorPress = 0;
        circleColor = 0;
        dividerColor = 0;
        dlgNoBtnText = 0;
        dlgText = 0;
        feedbackTxtRed = 0;
        grayGap = 0;
        greyBg = 0;
        greyText = 0;
        lineColor = 0;
        red = 0;
        resultText = 0;
        sdkBaseBlue = 0;
        sdkBaseBlueWhite = 0;
        sdkGuideBg = 0;
        sdkVerifyBg = 0;
        solidBtn = 0;
        textGray = 0;
        white = 0;
    }

}
