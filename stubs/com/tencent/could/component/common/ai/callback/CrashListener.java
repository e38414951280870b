/*
 * Stand-in for the crash listener of the outside AI component library: gets the crash's stack text.
 */
package com.tencent.could.component.common.ai.callback;

public interface CrashListener {
    void onCrash(String stackText);
}
