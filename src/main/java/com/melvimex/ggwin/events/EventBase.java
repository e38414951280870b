/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package com.melvimex.ggwin.events;

public abstract class EventBase {
}
