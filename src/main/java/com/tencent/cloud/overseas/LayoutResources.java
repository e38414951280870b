package com.tencent.cloud.overseas;

/**
 * layout资源文件替身
 */
public abstract class LayoutResources {

    /**
     * Final but set in the static block, so these are not compile-time constants: callers read 0
     * at run time instead of having it inlined.
     */
    public static final int huiyanActivityMainAuth;
    public static final int huiyanDialogErrorInfo;
    public static final int huiyanFragmentAuthing;
    public static final int huiyanFragmentAuthingLand;
    public static final int huiyanHudView;
    public static final int privateHuiyanFragmentAuthing720Bot;

    static{
        // No layout resources of the face SDK ship with this build, so each field holds 0,
        // Android's no-resource id.
        huiyanActivityMainAuth = 0;
        huiyanDialogErrorInfo = 0;
        huiyanFragmentAuthing = 0;
        huiyanFragmentAuthingLand = 0;
        huiyanHudView = 0;
        privateHuiyanFragmentAuthing720Bot = 0;
    }

}
