/*
 * Immutable event carrying one URL string set at construction.
 */
package com.melvimex.ggwin.events;

public class LabelEvent {
    public final String url;

    public LabelEvent(String url) {
        this.url = url;
    }
}
