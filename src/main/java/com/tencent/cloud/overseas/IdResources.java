/*
 * Names the SDK's view ids as static int fields of an abstract, instance-free class, all set once
 * by the static initializer.
 */
package com.tencent.cloud.overseas;

/**
 * id资源文件替身
 */
public abstract class IdResources {

    /**
     * Every field is a blank final, so each needs exactly one assignment in the static block
     * below.
     */
    public static final int authCommonBackgroundViews;
    public static final int authDialogOkBtn;
    public static final int authFeedBackExtraTipTxt;
    public static final int authFeedBackTxt;
    public static final int authLayoutBg;
    public static final int authLoadingFrontAnimatorView;
    public static final int cameraGatherView;
    public static final int cameraPrepareImg;
    public static final int cancelTxtBtn;
    public static final int countDownTxtView;
    public static final int errorMsgText;
    public static final int fpsTxtView;
    public static final int hudView;
    public static final int huiyanDialogTitle;
    public static final int mainFragment;

    static{
        // No id resources of the face SDK ship with this build, so each field holds 0,
        // Android's no-resource id.
        authCommonBackgroundViews = 0;
        // Being assigned in a static block, these are not compile-time constants and are read by
        // callers at run time.
        authDialogOkBtn = 0;
        authFeedBackExtraTipTxt = 0;
        authFeedBackTxt = 0;
        authLayoutBg = 0;
        authLoadingFrontAnimatorView = 0;
        cameraGatherView = 0;
        cameraPrepareImg = 0;
        cancelTxtBtn = 0;
        countDownTxtView = 0;
        errorMsgText = 0;
        fpsTxtView = 0;
        hudView = 0;
        huiyanDialogTitle = 0;
        mainFragment = 0;
    }

}
