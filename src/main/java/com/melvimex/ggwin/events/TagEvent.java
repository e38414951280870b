package com.melvimex.ggwin.events;

/**
 * Immutable event carrying one file path string set at construction.
 */
public class TagEvent {
    public final String filePath;
    public TagEvent(String filePath) {
        this.filePath = filePath;
    }
}
