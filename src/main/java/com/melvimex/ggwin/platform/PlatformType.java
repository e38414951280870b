/*
 * Three platform kinds; PlatformHolder.current holds one of them and starts as APP.
 */
package com.melvimex.ggwin.platform;

public enum PlatformType {
    APP,
    WIN,
    RWD,
}
