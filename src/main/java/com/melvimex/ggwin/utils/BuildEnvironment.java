/*
 * Build environments, each carrying the lowercase string that getValue returns.
 */
package com.melvimex.ggwin.utils;

public enum BuildEnvironment {
    PROD("prod"),
    STAGING("staging"),
    DEV("dev");

    BuildEnvironment(String _value) {
        value = _value;
    }
    public String getValue() { return value; }

    private String value;
}
