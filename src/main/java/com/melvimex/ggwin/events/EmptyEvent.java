/*
 * Event class with no fields; only its type carries meaning.
 */
package com.melvimex.ggwin.events;

public class EmptyEvent {
}
