/*
 * Holds two fixed style ids, assigned in the static block and copied by R.style.
 */
package com.tencent.cloud.overseas;

/**
 * style资源文件替身
 */
public abstract class StyleResources {

    public static final int huiyanActivityStyle;
    public static final int localCheckboxStyle;

    static{
        huiyanActivityStyle = 2131755541;
        localCheckboxStyle = 2131755542;
    }

}
