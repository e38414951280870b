/*
 * Event with no data, created through its public no-argument constructor.
 */
package com.melvimex.ggwin.events;

public class IdleEvent {
    public IdleEvent() {}
}
