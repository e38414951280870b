/*
 * Stand-in for the page colour setting of the face-liveness SDK (a camera and on-device model
 * SDK that can't be had here).
 */
package com.tencent.could.huiyansdk.enums;

public enum PageColorStyle {
    Light
}
