/*
 * Immutable event carrying a single integer count set at construction.
 */
package com.melvimex.ggwin.events;

public class CountEvent {
    public final int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
