/*
 * States of a pick, compress and upload task, each with a lowercase label string.
 */
package com.melvimex.ggwin.utils;

public enum TaskState {
    IDLE("idle"),
    PICKING("picking"),
    COMPRESSING("compressing"),
    COMPRESSED("compressed"),
    UPLOADING("uploading"),
    FINISHED("finished"),
    FAILED("failed");

    TaskState(String _label) {
        label = _label;
    }

    public String label;
}
