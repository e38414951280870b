/*
 * Global, mutable holder for the current platform type, which starts as APP, and an untyped
 * listener list.
 */
package com.melvimex.ggwin.platform;

import java.util.ArrayList;

public abstract class PlatformHolder {
    public static PlatformType current = PlatformType.APP;
    public static ArrayList listeners = new ArrayList();
}
